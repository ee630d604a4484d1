/*
 * Runs a game played room by room on a 128×128 full-screen canvas. A loop thread started from
 * paint sleeps 50 ms, calls updateGame to turn the held-key bit mask into shots and player
 * movement, then repaints and waits for the paint to finish. paint dispatches on the integer state
 * field: its early states load resource files, and in play it draws through drawScene and
 * drawPlayer, which in turn drive drawBoss, updateEnemies, moveEnemy, hitTest and stepLine. These
 * methods share public int arrays whose positions are 16.16 fixed point and whose slot words pack
 * flags and counters into bit fields. Key callbacks set and clear bits in keys, and pausing,
 * saving records and closing go through the static midlet reference.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageCanvas
        extends
            FullCanvas implements Runnable
{

    /**
     * The arrays for player, shots, enemies, boss and the rest come from field initialisers, which
     * run before this body, so the constructor sets only scalars, the font and the sound player.
     * Nothing here loads images or picks a state, so state stays 0 until enterStage sets it to 10.
     */
    public StageCanvas(KikiKaikai midlet)
    {
        origin = 0;
        // Sixteen tile sets of 16 rows by 15 columns. paint state 30 and enterStage fill sets from
        // index 1 upward, so set 0 stays zero: drawStage draws no tiles for it, and walkable[0] is
        // true, so rooms without a listed tile set have no blocking tiles.
        tileMap = new int[16][16][15];
        soundOn = false;
        vibrationOn = false;
        soundPlayer = null;
        running = true;
        finished = false;
        score = 0;
        bonusStep = 20;
        scoreStep = 100;
        // The three score increases in drawPlayer and moveEnemy are clamped to this cap, which
        // keeps the score within five digits.
        maxScore = 99999;
        // midlet is static, so a second canvas built later replaces the reference that pausing,
        // saving records and closing use for every instance.
        StageCanvas.midlet = midlet;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        soundPlayer = SoundPlayer.getInstance(midlet);
        creditTicks = 0;
    }

    // reloadMode 0: new game, 1: after losing a life, 2: next stage
    public final void resetStage(int reloadMode)
    {
        // The start sound begins before anything is reset. The whole body sits in a try with an
        // empty catch, so an exception part way through leaves the later fields unchanged with no
        // report.
        soundPlayer.playStartSound();
        try
        {
            scoreShown = false;
            // Mode 0 gives three lives in player[7]; modes 1 and 2 keep the current count, which
            // hitTest has already lowered on a hit.
            if(reloadMode == 0)
                player[7] = 3;
            // shots[5][0] is the shot lifetime in frames. A new game or a lost life sets it back
            // to 6, while mode 2 keeps any value the pickups in drawPlayer raised toward 12.
            if(reloadMode == 0 || reloadMode == 1)
                shots[5][0] = 6;
            // stageInfo[1] comes from bits 24..27 of the map's first word, reread for a new game
            // or the next stage but kept after a lost life.
            if(reloadMode == 0 || reloadMode == 2)
                stageInfo[1] = (stageMap[0][0] & 251658240) >> 24;
            // shots[5][2] and shots[5][3] are the shot rectangle's sides; drawPlayer reads width
            // shots[5][2 + phase] and height shots[5][3 - phase], so phase 0 draws 4 wide by 8
            // tall and phase 1 draws 8 wide by 4 tall.
            shots[5][1] = 0;
            shots[5][2] = 4;
            shots[5][3] = 8;
            // Direction -1 marks a free shot slot for the fire code in updateGame, and every
            // slot's countdown restarts at the current lifetime.
            for(int i = 0; i < 4; i++)
            {
                shots[2][i] = -1;
                shots[4][i] = shots[5][0];
            }
            // The start room comes from bits 20..23 (column) and 16..19 (row) of stageMap[0][0].
            // drawScene overwrites these bits with the room being left whenever the player crosses
            // an edge, so a reset after a lost life puts the player back in that recorded room,
            // not the room where the hit happened.
            cell[0] = (stageMap[0][0] & 15728640) >> 20;
            cell[1] = (stageMap[0][0] & 0xf0000) >> 16;
            // player holds x and y at [0] and [1], last frame's x and y at [2] and [3], the facing
            // 0..7 at [4], the sprite index at [5], the walk counter at [6] and lives at [7]. 48
            // << 16 puts the player at pixel (48, 48).
            player[0] = 48 << 16;
            player[1] = 48 << 16;
            player[2] = player[0];
            player[3] = player[1];
            player[4] = 0;
            player[5] = 4;
            player[6] = 0;
            // -1 means no flash is running; updateGame starts one at frame 0 when key bit 1 is
            // held, and drawPlayer advances it to 5 and then back to -1.
            flashFrame = -1;
            boss[0] = 0;
            boss[1] = 0;
            boss[2] = 0;
            boss[3] = 0;
            boss[4] = 0;
            boss[5] = 0;
            // boss[6] is the boss's remaining hits: a shot inside its box lowers it by one, and
            // drawBoss draws it as the width in pixels of the bar at (10, 2), so a fresh boss
            // shows a 50-pixel bar.
            boss[6] = 50;
            // Clearing row 0 is enough: a slot counts as active when bits 16..23 of its status
            // word are 0xff, so zeroing the word frees it and leaves the stale positions harmless.
            for(int i = 0; i < 6; i++)
            {
                bossEnemies[0][i] = 0;
                enemies[0][i] = 0;
            }

            // counters[2], the edge code of the last room entry, is kept; counters[3], the
            // slowdown from a type-37 grab, is cleared so the player walks at full speed again.
            counters[0] = 0;
            counters[1] = 0;
            counters[3] = 0;
        }
        catch(Exception e) { }
    }

    /**
     * Closes a stream from getResourceAsStream; the null check covers a missing resource, and
     * close errors are discarded so the finally blocks that call this cannot throw.
     */
    private void closeStream(java.io.InputStream is)
    {
        try
        {
            if(is != null)
                is.close();
        }
        catch(Exception e) { }
    }

    /**
     * The image packs read here share one layout: an int count n, then n int byte lengths, then
     * the n encoded images back to back, each decoded by Image.createImage from one reused buffer.
     * The caller passes the state to enter on success and on failure; paint calls this with "img"
     * once for the shared packs and with "map" plus the stage number for each stage.
     */
    public final void loadAssets(Graphics g, String stageName, int successState, int errorState)
    {
        // stageInfo[1] is zeroed and stageInfo[2] ends at 1 after the check below, so both are
        // rewritten on every load; resetStage modes 0 and 2 later refill stageInfo[1] from the map
        // word.
        counters[0] = 0;
        stageInfo[2] = 0;
        stageInfo[1] = 0;
        if(stageInfo[2] == 0)
            stageInfo[2] = 1;
        java.io.InputStream is = null;
        if(stageName.equals("img"))
        {
            try
            {
                // A 500-byte buffer caps each entry, and a longer entry makes readFully throw.
                // This first catch only prints the trace and does not set errorState, so a failed
                // tile pack still lets the call report success.
                byte tfbuf[] = new byte[500];
                is = getClass().getResourceAsStream("/img_obj/img_obj.dat");
                java.io.DataInputStream dis = new java.io.DataInputStream(is);
                int nTiles = dis.readInt();
                int sizeTiles[] = new int[nTiles];
                int i = 0;
                for(; i < nTiles; i++)
                    sizeTiles[i] = dis.readInt();

                for(i = 0; i < nTiles; i++)
                {
                    // readFully reads exactly sizeTiles[i] bytes or throws at the end of the
                    // stream, so a truncated pack stops at the first short entry and keeps the
                    // tiles decoded before it.
                    dis.readFully(tfbuf, 0, sizeTiles[i]);
                    // The index here is the tile id stored in tileMap, and walkable uses the same
                    // ids.
                    tiles[i] = Image.createImage(tfbuf, 0, sizeTiles[i]);
                    System.gc();
                }

                System.gc();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeStream(is);
            }
            try
            {
                // The sprite pack fills images from index 0. Unlike the tile pack, a failure here
                // sets errorState, and paint has no branch for that state, so the screen stays
                // black.
                byte tibuf[] = new byte[500];
                is = getClass().getResourceAsStream("/img/img.dat");
                java.io.DataInputStream dis = new java.io.DataInputStream(is);
                int nTiles = dis.readInt();
                int sizeTiles[] = new int[nTiles];
                int i = 0;
                for(; i < nTiles; i++)
                    sizeTiles[i] = dis.readInt();

                for(i = 0; i < nTiles; i++)
                {
                    dis.readFully(tibuf, 0, sizeTiles[i]);
                    images[i] = Image.createImage(tibuf, 0, sizeTiles[i]);
                    System.gc();
                }

                System.gc();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                state = errorState;
            }
            finally
            {
                closeStream(is);
            }
        } else
        {
            try
            {
                // Stage packs use a 1000-byte buffer per entry and are stored after the shared
                // sprites.
                byte tfbuf[] = new byte[1000];
                is = getClass().getResourceAsStream("/stage/" + stageName + ".dat");
                java.io.DataInputStream dis = new java.io.DataInputStream(is);
                int nTiles = dis.readInt();
                int sizeTiles[] = new int[nTiles];
                int i = 0;
                for(; i < nTiles; i++)
                    sizeTiles[i] = dis.readInt();

                for(i = 0; i < nTiles; i++)
                {
                    dis.readFully(tfbuf, 0, sizeTiles[i]);
                    // Stage images start at images[39]; the array holds 47 slots, so a stage pack
                    // fits eight entries.
                    images[i + 39] = Image.createImage(tfbuf, 0, sizeTiles[i]);
                    System.gc();
                }

                System.gc();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                state = errorState;
            }
            finally
            {
                closeStream(is);
            }

            try
            {
                is = getClass().getResourceAsStream("/map/" + stageName + "data.dat");
                // The map file is 64 ints read row by row into stageMap[row][column], the same
                // order the rest of the class uses as stageMap[cell[1]][cell[0]].
                java.io.DataInputStream dis = new java.io.DataInputStream(is);
                for(int i = 0; i < 8; i++)
                {
                    for(int j = 0; j < 8; j++)
                        stageMap[i][j] = dis.readInt();

                }

            }
            catch(Exception e)
            {
                System.out.println("error " + e);
                state = errorState;
            }
            finally
            {
                closeStream(is);
            }
            try
            {
                // Stages up to 6 use the first background and later stages the second; a failed
                // load is ignored and keeps the previous image.
                if(stageInfo[0] <= 6)
                    background = Image.createImage("/img_bg/bg1.png");
                else
                    background = Image.createImage("/img_bg/bg7.png");
            }
            catch(Exception e) { }
        }
        // The success state is set unless a catch above wrote errorState; it is also skipped when
        // state already equalled errorState before the call.
        if(state != errorState)
            state = successState;
    }

    /**
     * Moves the boss in two alternating sub-phases held in bits 8..15 of boss[0]: 0 picks a target
     * into boss[3] and boss[4], 1 walks boss[1] and boss[2] toward it through stepLine. drawBoss
     * calls this once per frame in boss phase 2, so a target is reached over several frames.
     */
    public final void updateBoss()
    {
        try
        {
            // Sub-phase 0 picks a target by stage: stage 1 walks six fixed pixel waypoints in
            // order, stage 7 aims at the player's whole-pixel position plus 12, and other stages
            // pick x in 0..71 and y in 0..19.
            if((boss[0] & 0xff00) == 0)
            {
                if(stageInfo[0] == 1)
                {
                    int loc_x[] = {
                        20, 47, 68, 47, 20, 0
                    };
                    int loc_y[] = {
                        20, 20, 0, 20, 20, 0
                    };
                    // boss[5] indexes the waypoint tables; resetStage starts it at 0 and it wraps
                    // after entry 5.
                    boss[3] = loc_x[boss[5]] << 16;
                    boss[4] = loc_y[boss[5]] << 16;
                } else
                if(stageInfo[0] == 7)
                {
                    boss[3] = (player[0] & 0xffff0000) + 786432;
                    boss[4] = (player[1] & 0xffff0000) + 786432;
                } else
                {
                    boss[3] = (Math.abs(random.nextInt()) % 72) << 16;
                    boss[4] = (Math.abs(random.nextInt()) % 20) << 16;
                }
                // Adding 256 moves bits 8..15 from 0 to 1 without touching the phase in the upper
                // half or the attack timer in the low byte.
                boss[0] += 256;
            } else
            if((boss[0] & 0xff00) == 256)
            {
                // Mode 1 lets stepLine advance up to two pixels per call, and type 12 makes it
                // write into boss[1] and boss[2].
                stepLine(boss[1], boss[2], boss[3], boss[4], 1, 12);
                // Arrival needs exact equality of the 16.16 values; targets are whole pixels and
                // stepLine moves in whole pixels, so the boss lands on them when it starts on a
                // whole pixel, as it does from resetStage's zeros.
                if(boss[3] == boss[1] && boss[2] == boss[4])
                {
                    if(stageInfo[0] == 1)
                    {
                        boss[5]++;
                        if(boss[5] == 6)
                            boss[5] = 0;
                    }
                    // -65281 is ~0xff00, clearing just the sub-phase so the next call picks a new
                    // target.
                    boss[0] &= -65281;
                }
            }
        }
        catch(Exception e) { }
    }

    /**
     * Runs the six enemy slots for one frame. Each slot is a column: row 0 is a status word (bits
     * 16..23 = 0xff when active, bits 8..15 = 0xff once a type-37 enemy has grabbed the player,
     * bits 0..7 = facing + 1 while knocked back), rows 1 and 2 the position, rows 3 and 4 a
     * target, row 5 the image index, which also picks the behaviour. On stages above 3, enemies of
     * type 38 and up also run the bossEnemies slot of the same index as their shot.
     */
    public final void updateEnemies(Graphics g)
    {
        try
        {
            // No enemy moves while any boss phase is set in the upper half of boss[0], which
            // includes the freeze hitTest starts after a hit, or during the lost-life state 130.
            if(boss[0] >> 16 != 0 || state == 130)
                return;
            // counters[0] is the bit position 0..47 into the movement patterns of types 35 and 36;
            // it wraps to 0 at the end of this call.
            counters[0]++;
            // 65537 adds one to both 16-bit halves. The high half is the spawn timer compared with
            // 150 / stage; the low half counts on from the last room entry or reset and triggers
            // enemy shots. Example on stage 3: the high half reaches 50 after 50 frames, spawning
            // happens, and the end of the call clears the high half.
            counters[1] += 65537;
            for(int i = 0; i < 6; i++)
            {
                if((enemies[0][i] & 0xff0000) == 0xff0000)
                {
                    // Types 35 and 36 use row 0 or row 1 of this table, and a long is read one bit
                    // per frame at position counters[0]; a set bit moves that axis 2 pixels (1 <<
                    // 17) in that frame, so the speed on each axis follows the bit pattern.
                    long moveData[][] = {
                        {
                            16776480L, 311295L
                        }, {
                            5222680231200L, 281462628990975L
                        }
                    };
                    // Collision boxes for types 34..37: the long at index k holds a 16-bit field
                    // per type at (type - 34) * 16, of which the low byte is used; index 0 gives
                    // the x offset, 1 the y offset, 2 the width and 3 the height passed to
                    // hitTest.
                    long collBoxData[] = {
                        2207646876162L, 4406670131714L, 11046824315915L, 15444887604231L
                    };
                    // Type 34, launched by a spawner in drawPlayer, flies up to four pixels a
                    // frame (mode 3) to the player position fixed at launch and vanishes on
                    // arrival; type i + 6 makes stepLine write into this slot.
                    if(enemies[5][i] == 34)
                    {
                        stepLine(enemies[1][i], enemies[2][i], enemies[3][i], enemies[4][i], 3, i + 6);
                        if(enemies[1][i] == enemies[3][i] && enemies[2][i] == enemies[4][i])
                            enemies[0][i] = 0;
                    } else
                    if(enemies[5][i] == 35 || enemies[5][i] == 36)
                    {
                        // Types 35 and 36 keep their spawn corner in rows 3 and 4. A corner at y 0
                        // moves down and one at y 114 moves up, and x moves right from the corner
                        // at -16 and left from the one at 120; the two longs of the type's pattern
                        // row swap axes between the downward and upward cases.
                        if(enemies[4][i] >> 16 == 0)
                        {
                            enemies[2][i] += (int)((moveData[enemies[5][i] - 35][0] >> counters[0] & 1L) << 17);
                            if(enemies[3][i] >> 16 == -16)
                                enemies[1][i] += (int)((moveData[enemies[5][i] - 35][1] >> counters[0] & 1L) << 17);
                            else
                                enemies[1][i] -= (int)((moveData[enemies[5][i] - 35][1] >> counters[0] & 1L) << 17);
                        } else
                        {
                            enemies[2][i] -= (int)((moveData[enemies[5][i] - 35][1] >> counters[0] & 1L) << 17);
                            if(enemies[3][i] >> 16 == -16)
                                enemies[1][i] += (int)((moveData[enemies[5][i] - 35][0] >> counters[0] & 1L) << 17);
                            else
                                enemies[1][i] -= (int)((moveData[enemies[5][i] - 35][0] >> counters[0] & 1L) << 17);
                        }
                    } else
                    if(enemies[5][i] == 37)
                    {
                        // Type 37 homes in at one pixel a frame: it steps toward the previous
                        // target and then retargets to the player's whole-pixel position plus 12,
                        // so it trails the player by a frame.
                        stepLine(enemies[1][i], enemies[2][i], enemies[3][i], enemies[4][i], 2, i + 6);
                        enemies[3][i] = (player[0] & 0xffff0000) + 786432;
                        enemies[4][i] = (player[1] & 0xffff0000) + 786432;
                    } else
                    if(enemies[5][i] == 38 || enemies[5][i] == 39)
                    {
                        // Types 38 and 39 step one pixel a frame along an L-shaped path. The room
                        // nibble for the edge just entered (counters[2] - 3 selects bits 0..3 for
                        // code 3 up to bits 12..15 for code 6) picks the leg order: 3 or more
                        // finishes the horizontal leg toward the player's x before turning
                        // vertical, 1 or 2 does the vertical leg first, and 0 leaves the target
                        // unchanged.
                        stepLine(enemies[1][i], enemies[2][i], enemies[3][i], enemies[4][i], 0, i + 6);
                        if((stageMap[cell[1]][cell[0]] >> (counters[2] - 3 << 2) & 15) >= 3)
                        {
                            if((enemies[3][i] & 0xffff0000) == (enemies[1][i] & 0xffff0000))
                            {
                                enemies[4][i] = player[1] & 0xffff0000;
                                if((enemies[4][i] & 0xffff0000) == (enemies[2][i] & 0xffff0000))
                                    enemies[3][i] = player[0] & 0xffff0000;
                            } else
                            {
                                enemies[3][i] = player[0] & 0xffff0000;
                                enemies[4][i] = enemies[2][i];
                            }
                        } else
                        if((stageMap[cell[1]][cell[0]] >> (counters[2] - 3 << 2) & 15) >= 1)
                            if((enemies[4][i] & 0xffff0000) == (enemies[2][i] & 0xffff0000))
                            {
                                // Vertical-first mirror: while the rows differ the target is
                                // straight up or down to the player's row, and once they match x
                                // retargets to the player.
                                enemies[3][i] = player[0] & 0xffff0000;
                                if((enemies[3][i] & 0xffff0000) == (enemies[1][i] & 0xffff0000))
                                    enemies[4][i] = player[1] & 0xffff0000;
                            } else
                            {
                                enemies[3][i] = enemies[1][i];
                                enemies[4][i] = player[1] & 0xffff0000;
                            }
                    }
                    // Slots 3..5 are freed once they leave -16..135 in x or -16..145 in y; slots
                    // 0..2, filled on room entry by drawScene, are exempt and stay until shot,
                    // knocked away or the room changes.
                    if(((enemies[2][i] >> 16 < -16 || enemies[2][i] >> 16 >= 146) || enemies[1][i] >> 16 < -16 || enemies[1][i] >> 16 >= 136) && i > 2)
                        enemies[0][i] = 0;
                    g.drawImage(images[enemies[5][i]], enemies[1][i] >> 16, enemies[2][i] >> 16, 0);
                    // hitTest returns 1 when the player lost a life; the break then skips the
                    // remaining slots this frame because the post-hit freeze has already begun.
                    if(1 == hitTest(enemies[1][i] + ((int)(collBoxData[0] >> (enemies[5][i] - 34 << 4) & 255L) << 16), enemies[2][i] + ((int)(collBoxData[1] >> (enemies[5][i] - 34 << 4) & 255L) << 16), (int)(collBoxData[2] >> (enemies[5][i] - 34 << 4) & 255L), (int)(collBoxData[3] >> (enemies[5][i] - 34 << 4) & 255L), enemies[5][i], i))
                        break;
                } else
                if((enemies[0][i] & 0xff) != 0)
                    moveEnemy(g, i);
                else
                    if(counters[1] >> 16 == 150 / stageInfo[0] && i > 2)
                    {
                        // Free slots 3..5 respawn together on the spawn tick. x and y come from
                        // two independent draws, so a new enemy starts at one of the four corners
                        // (-16 or 120, 0 or 114), as type 35 or 36 at random.
                        int randomX[] = {
                            -1048576, 7864320, -1048576, 7864320
                        };
                        int randomY[] = {
                            0, 0, 7471104, 7471104
                        };
                        // 16711680 is 0xff0000; this slot has neither the active byte nor a
                        // knockback byte here, so the add sets the active byte.
                        enemies[0][i] += 16711680;
                        enemies[1][i] = randomX[Math.abs(random.nextInt()) % 4];
                        enemies[2][i] = randomY[Math.abs(random.nextInt()) % 4];
                        // Rows 3 and 4 record the spawn corner, which the 35/36 branch reads to
                        // choose directions.
                        enemies[3][i] = enemies[1][i];
                        enemies[4][i] = enemies[2][i];
                        if(Math.abs(random.nextInt()) % 2 == 0)
                            enemies[5][i] = 35;
                        else
                            enemies[5][i] = 36;
                    }
                // On stages above 3 an enemy of type 38 or higher in slot i owns bossEnemies slot
                // i as its shot; the type test also passes for an inactive slot, so a shot in
                // flight finishes after its owner is gone.
                if(stageInfo[0] > 3 && enemies[5][i] >= 38)
                {
                    if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                    {
                        // The shot flies up to two pixels a frame to the point fixed at launch and
                        // frees on arrival; type i makes stepLine write into bossEnemies.
                        stepLine(bossEnemies[1][i], bossEnemies[2][i], bossEnemies[3][i], bossEnemies[4][i], 1, i);
                        if(bossEnemies[1][i] == bossEnemies[3][i] && bossEnemies[2][i] == bossEnemies[4][i])
                            bossEnemies[0][i] = 0;
                        g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                        // The shot's box is 4 by 2 pixels, offset 2 pixels right and down from its
                        // position.
                        if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 2, bossEnemies[5][i], i))
                            break;
                    } else
                    if((counters[1] & 0xffff) == 15 && (enemies[0][i] & 0xff0000) == 0xff0000)
                    {
                        // Fired when the low counter half equals 15, which happens once per room
                        // entry or reset, fifteen frames in. The shot starts 4 pixels right and 10
                        // down of its owner, aims at the player plus 12 and uses image 40.
                        bossEnemies[0][i] += 16711680;
                        bossEnemies[1][i] = enemies[1][i] + 262144;
                        bossEnemies[2][i] = enemies[2][i] + 655360;
                        bossEnemies[3][i] = (player[0] & 0xffff0000) + 786432;
                        bossEnemies[4][i] = (player[1] & 0xffff0000) + 786432;
                        bossEnemies[5][i] = 40;
                    }
                }
            }

            // 48 is the pattern length in bits, so the 35/36 movement repeats every 48 frames.
            if(counters[0] == 48)
                counters[0] = 0;
            // Just the spawn-timer half is cleared; the low half keeps counting.
            if(counters[1] >> 16 == 150 / stageInfo[0])
                counters[1] &= 0xffff;
        }
        catch(Exception e) { }
    }

    /**
     * Moves a knocked-back enemy six pixels a frame in the flash's facing until it leaves the
     * room, then frees it and scores 20. d is the low status byte, facing + 1 (1..8); x reads
     * stepX[d + 1] and y reads stepX[d - 1], so two entries apart give the two axes. Example:
     * facing 2 gives d = 3, x step stepX[4] = -6 and y step stepX[2] = 0; facing 4 gives d = 5, x
     * 0 and y -6.
     */
    public final void moveEnemy(Graphics g, int index)
    {
        try
        {
            int stepX[] = {
                6, 6, 0, -6, -6, -6, 0, 6, 6, 6
            };
            enemies[1][index] += stepX[(enemies[0][index] & 0xff) + 1] << 16;
            enemies[2][index] += stepX[(enemies[0][index] & 0xff) - 1] << 16;
            // Same room bounds as updateEnemies; the enemy is still drawn once at its final
            // position in the frame it is freed.
            if(((enemies[2][index] >> 16 < -16 || enemies[2][index] >> 16 >= 146) || enemies[1][index] >> 16 < -16 || enemies[1][index] >> 16 >= 136))
            {
                enemies[0][index] = 0;
                score += 20;
                if(score > maxScore)
                    score = maxScore;
            }
            g.drawImage(images[enemies[5][index]], enemies[1][index] >> 16, enemies[2][index] >> 16, 0);
        }
        catch(Exception e) { }
    }

    // returns 1 when the player was hit and lost a life
    public final int hitTest(int cx, int cy, int cw, int ch, int type, int index)
    {
        try
        {
            // cx and cy are 16.16 while cw and ch are whole pixels. The player's hurt box runs
            // from its pixel x + 7 to + 14 and y + 5 to + 19, and the object counts as touching
            // when its right or bottom edge reaches the hurt box's first column or row (>=).
            if((cx >> 16) + cw >= (player[0] >> 16) + 7 && cx >> 16 < (player[0] >> 16) + 15 && (cy >> 16) + ch >= (player[1] >> 16) + 5 && cy >> 16 < (player[1] >> 16) + 20)
            {
                // Type 37 grabs instead of hurting: counters[3] = 2 << 16 is taken off every
                // movement step in updateGame, cutting a straight step from 3 pixels to 1 and a
                // diagonal from about 2.25 to 0.25, and the 0xff00 mark makes that enemy immune to
                // flashes and shots. The slowdown lasts until the next room change or reset.
                if(type == 37)
                {
                    counters[3] = 131072;
                    enemies[0][index] |= 0xff00;
                    return 0;
                }
                // 196608 is 3 << 16, boss phase 3: drawBoss then freezes the scene for ten frames
                // and enters state 130, and updateEnemies stops moving enemies meanwhile. A
                // running flash is cut off.
                boss[0] = 196608;
                flashFrame = -1;
                player[7]--;
                hitDelay = 0;
                // Keeping bits 0x100..0x800 drops most held keys, so most directions must be
                // pressed again after the freeze; auto-fire (0x800) and the NUM8, NUM9 and star
                // bits survive.
                keys &= 0xf00;
                // The hit tune plays only while lives remain. The game-over sound comes from paint.
                if(player[7] > 0)
                    soundPlayer.playHitMelody();
                // The hit counts the same for boss shots and for enemies, including in the boss
                // room.
                return 1;
            } else
            {
                return 0;
            }
        }
        catch(Exception e)
        {
            System.out.println("error in to_sayo_Hit" + e);
        }
        return 0;
    }

    /**
     * Paints one room: a black clear, the background drawn eight times at x 0 from y 0 to 112 in
     * 16-pixel steps, then the 16×15 grid of 8-pixel tiles from set tileSet. The set is looked up
     * from the stage and the room cell; unlisted rooms get set 0, whose grid is empty. tileSet is
     * a field, so the walk checks in updateGame use the set chosen by the last painted frame.
     */
    public final void drawStage(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(1, 0, 0);
        tileSet = 0;
        // Each stage lists its rooms as (column, row) pairs into the 8×8 map in the order the set
        // numbers run; stage 3 goes up to set 15, the highest index tileMap holds.
        if(stageInfo[0] == 1)
        {
            if(cell[0] == 2 && cell[1] == 7)
                tileSet = 1;
            else
            if(cell[0] == 2 && cell[1] == 6)
                tileSet = 2;
            else
            if(cell[0] == 2 && cell[1] == 5)
                tileSet = 3;
            else
            if(cell[0] == 2 && cell[1] == 4)
                tileSet = 4;
            else
            if(cell[0] == 2 && cell[1] == 3)
                tileSet = 5;
            else
            if(cell[0] == 2 && cell[1] == 2)
                tileSet = 6;
            else
            if(cell[0] == 2 && cell[1] == 1)
                tileSet = 7;
            else
            if(cell[0] == 3 && cell[1] == 1)
                tileSet = 8;
            else
            if(cell[0] == 4 && cell[1] == 1)
                tileSet = 9;
            else
            if(cell[0] == 5 && cell[1] == 1)
                tileSet = 10;
            else
            if(cell[0] == 5 && cell[1] == 2)
                tileSet = 11;
            else
            if(cell[0] == 5 && cell[1] == 3)
                tileSet = 12;
        } else
        if(stageInfo[0] == 2)
        {
            if(cell[0] == 6 && cell[1] == 1)
                tileSet = 1;
            else
            if(cell[0] == 6 && cell[1] == 2)
                tileSet = 2;
            else
            if(cell[0] == 6 && cell[1] == 3)
                tileSet = 3;
            else
            if(cell[0] == 6 && cell[1] == 4)
                tileSet = 4;
            else
            if(cell[0] == 6 && cell[1] == 5)
                tileSet = 5;
            else
            if(cell[0] == 6 && cell[1] == 6)
                tileSet = 6;
            else
            if(cell[0] == 6 && cell[1] == 7)
                tileSet = 7;
            else
            if(cell[0] == 5 && cell[1] == 7)
                tileSet = 8;
            else
            if(cell[0] == 4 && cell[1] == 7)
                tileSet = 9;
            else
            if(cell[0] == 3 && cell[1] == 7)
                tileSet = 10;
            else
            if(cell[0] == 2 && cell[1] == 7)
                tileSet = 11;
            else
            if(cell[0] == 1 && cell[1] == 7)
                tileSet = 12;
        } else
        if(stageInfo[0] == 3)
        {
            if(cell[0] == 5 && cell[1] == 7)
                tileSet = 1;
            else
            if(cell[0] == 5 && cell[1] == 6)
                tileSet = 2;
            else
            if(cell[0] == 5 && cell[1] == 5)
                tileSet = 3;
            else
            if(cell[0] == 5 && cell[1] == 4)
                tileSet = 4;
            else
            if(cell[0] == 5 && cell[1] == 3)
                tileSet = 5;
            else
            if(cell[0] == 5 && cell[1] == 2)
                tileSet = 6;
            else
            if(cell[0] == 5 && cell[1] == 1)
                tileSet = 7;
            else
            if(cell[0] == 4 && cell[1] == 1)
                tileSet = 8;
            else
            if(cell[0] == 3 && cell[1] == 1)
                tileSet = 9;
            else
            if(cell[0] == 3 && cell[1] == 2)
                tileSet = 10;
            else
            if(cell[0] == 3 && cell[1] == 3)
                tileSet = 11;
            else
            if(cell[0] == 3 && cell[1] == 4)
                tileSet = 12;
            else
            if(cell[0] == 3 && cell[1] == 5)
                tileSet = 13;
            else
            if(cell[0] == 3 && cell[1] == 6)
                tileSet = 14;
            else
            if(cell[0] == 3 && cell[1] == 7)
                tileSet = 15;
        } else
        if(stageInfo[0] == 4)
        {
            if(cell[0] == 7 && cell[1] == 3)
                tileSet = 1;
            else
            if(cell[0] == 6 && cell[1] == 3)
                tileSet = 2;
            else
            if(cell[0] == 5 && cell[1] == 3)
                tileSet = 3;
            else
            if(cell[0] == 4 && cell[1] == 3)
                tileSet = 4;
            else
            if(cell[0] == 3 && cell[1] == 3)
                tileSet = 5;
            else
            if(cell[0] == 2 && cell[1] == 3)
                tileSet = 6;
            else
            if(cell[0] == 1 && cell[1] == 3)
                tileSet = 7;
            else
            if(cell[0] == 0 && cell[1] == 3)
                tileSet = 8;
            else
            if(cell[0] == 0 && cell[1] == 4)
                tileSet = 9;
            else
            if(cell[0] == 0 && cell[1] == 5)
                tileSet = 10;
        } else
        if(stageInfo[0] == 5)
        {
            if(cell[0] == 0 && cell[1] == 7)
                tileSet = 1;
            else
            if(cell[0] == 0 && cell[1] == 1)
                tileSet = 2;
            else
            if(cell[0] == 0 && cell[1] == 2)
                tileSet = 3;
            else
            if(cell[0] == 0 && cell[1] == 3)
                tileSet = 4;
            else
            if(cell[0] == 1 && cell[1] == 4)
                tileSet = 5;
            else
            if(cell[0] == 2 && cell[1] == 4)
                tileSet = 6;
            else
            if(cell[0] == 3 && cell[1] == 4)
                tileSet = 7;
            else
            if(cell[0] == 4 && cell[1] == 4)
                tileSet = 8;
            else
            if(cell[0] == 5 && cell[1] == 4)
                tileSet = 9;
            else
            if(cell[0] == 6 && cell[1] == 4)
                tileSet = 10;
            else
            if(cell[0] == 7 && cell[1] == 4)
                tileSet = 11;
            else
            if(cell[0] == 7 && cell[1] == 5)
                tileSet = 12;
            else
            if(cell[0] == 7 && cell[1] == 6)
                tileSet = 13;
            else
            if(cell[0] == 7 && cell[1] == 7)
                tileSet = 14;
        } else
        if(stageInfo[0] == 6)
        {
            if(cell[0] == 0 && cell[1] == 7)
                tileSet = 1;
            else
            if(cell[0] == 1 && cell[1] == 7)
                tileSet = 2;
            else
            if(cell[0] == 2 && cell[1] == 7)
                tileSet = 3;
            else
            if(cell[0] == 3 && cell[1] == 7)
                tileSet = 4;
            else
            if(cell[0] == 4 && cell[1] == 7)
                tileSet = 5;
            else
            if(cell[0] == 5 && cell[1] == 7)
                tileSet = 6;
            else
            if(cell[0] == 5 && cell[1] == 6)
                tileSet = 7;
            else
            if(cell[0] == 5 && cell[1] == 5)
                tileSet = 8;
            else
            if(cell[0] == 6 && cell[1] == 5)
                tileSet = 9;
            else
            if(cell[0] == 7 && cell[1] == 5)
                tileSet = 10;
            else
            if(cell[0] == 7 && cell[1] == 4)
                tileSet = 11;
            else
            if(cell[0] == 7 && cell[1] == 3)
                tileSet = 12;
            else
            if(cell[0] == 7 && cell[1] == 2)
                tileSet = 13;
            else
            if(cell[0] == 7 && cell[1] == 1)
                tileSet = 14;
        } else
        if(stageInfo[0] == 7)
        {
            if(cell[0] == 4 && cell[1] == 7)
                tileSet = 1;
            else
            if(cell[0] == 3 && cell[1] == 7)
                tileSet = 2;
            else
            if(cell[0] == 2 && cell[1] == 7)
                tileSet = 3;
            else
            if(cell[0] == 2 && cell[1] == 6)
                tileSet = 4;
            else
            if(cell[0] == 2 && cell[1] == 5)
                tileSet = 5;
            else
            if(cell[0] == 2 && cell[1] == 4)
                tileSet = 6;
            else
            if(cell[0] == 3 && cell[1] == 4)
                tileSet = 7;
            else
            if(cell[0] == 4 && cell[1] == 4)
                tileSet = 8;
            else
            if(cell[0] == 5 && cell[1] == 4)
                tileSet = 9;
            else
            if(cell[0] == 5 && cell[1] == 3)
                tileSet = 10;
            else
            if(cell[0] == 5 && cell[1] == 2)
                tileSet = 11;
            else
            if(cell[0] == 6 && cell[1] == 2)
                tileSet = 12;
            else
            if(cell[0] == 7 && cell[1] == 2)
                tileSet = 13;
            else
            if(cell[0] == 7 && cell[1] == 1)
                tileSet = 14;
        }
        int x = 0;
        int y = 0;
        for(int i = 0; i < 8; i++)
        {
            g.drawImage(background, x, y, 0);
            y += 16;
        }

        y = 0;
        // Row i draws at y = 8i and column j at x = 8j, so the grid covers 120 by 128 pixels,
        // matching paint's clip; tile id 0 is empty and skipped.
        for(int i = 0; i < 16; i++)
        {
            x = 0;
            for(int j = 0; j < 15; j++)
            {
                if(tileMap[tileSet][i][j] != 0)
                    g.drawImage(tiles[tileMap[tileSet][i][j]], x, y, 0);
                x += 8;
            }

            y += 8;
        }

    }

    /**
     * Runs most of the per-frame play logic after drawScene. In order it handles the room's
     * feature (drawing, blocking, pickups, switches and the spawner), lets drawBoss and
     * updateEnemies act unless the stage is being cleared, handles the exit object, draws the
     * player with any flash and applies flash hits, and finally moves, draws and collides the
     * shots, where a boss kill changes state and returns early.
     */
    public final void drawPlayer(Graphics g)
    {
        try
        {
            int i = 0;
            // Default enemy box for the flash test, 14 by 11 pixels; the loop below widens it for
            // some types.
            int collX = 14;
            int collY = 11;
            // packed per-direction byte tables
            long flashSprites = 3098432525371400L;
            // flashX, flashY and flashImages hold one long per facing. Byte n holds the flash's x
            // offset, y offset and image index at flash frame n (0..5). flashSprites holds one byte
            // per facing: the sprite shown while flashing.
            long flashX[] = {
                13267439912198L, 4449871660548L, 2199157604360L, 1108101564429L, 22059221982235L, 31976285018909L, 29811722098709L, 27561008044057L
            };
            long flashY[] = {
                18773487719179L, 18765032131333L, 12163599631365L, 34594750976L, 2199157604360L, 2207613192206L, 11059776193283L, 18765032131077L
            };
            long flashImages[] = {
                15449334748438L, 16553023444503L, 17656846882584L, 18760670320665L, 19864493758746L, 20968317196827L, 28703737516818L, 29807426212883L
            };
            // Bits 20..23 of the cell word pick the feature, and 15 means none. feature indexes
            // ex and ey (0..14), and feature % 3 gives its kind: 0 spawner, 1 switch or pickup,
            // 2 block only. All kinds block movement.
            int feature = (stageMap[cell[1]][cell[0]] & 15728640) >> 20;
            if(feature != 15)
            {
                // ex and ey give the feature's pixel position for each of the 15 feature numbers,
                // and coll holds one packed box per kind.
                int ex[] = {
                    44, 52, 52, 44, 52, 52, 78, 94, 94, 44, 
                    52, 52, 10, 10, 10
                };
                int ey[] = {
                    48, 48, 48, 10, 10, 10, 48, 48, 48, 86, 
                    86, 86, 48, 48, 48
                };
                int coll[] = {
                    202907156, 202903060, 202903060
                };
                // Kinds 0, 1 and 2 draw images 29, 30 and 31.
                g.drawImage(images[feature % 3 + 29], ex[feature], ey[feature], 0);
                // Overlap test with the kind's packed box: byte 0 of coll is added to the player x
                // against the feature's left edge + 4, byte 1 sets the right extent from ex - 4,
                // byte 2 is added to the player y against ey, and byte 3 is the bottom extent
                // below ey.
                if((player[0] >> 16) + (coll[feature % 3] & 0xff) > ex[feature] + 4 && player[0] >> 16 < (ex[feature] - 4) + (coll[feature % 3] >> 8 & 0xff) && (player[1] >> 16) + (coll[feature % 3] >> 16 & 0xff) > ey[feature] && player[1] >> 16 < ey[feature] + (coll[feature % 3] >> 24 & 0xff))
                {
                    // Resolves the overlap one axis at a time from last frame's position: if the
                    // old x already overlapped horizontally the contact came from vertical
                    // movement, so y is restored and the player slides along the feature;
                    // otherwise x is restored.
                    if((player[2] >> 16) + (coll[feature % 3] & 0xff) > ex[feature] + 4 && player[2] >> 16 < (ex[feature] - 4) + (coll[feature % 3] >> 8 & 0xff))
                    {
                        player[1] = player[3];
                        // Touching a kind-1 feature whose object nibble (bits 16..19) is 2
                        // collects it: the nibble is cleared so it cannot be taken twice, and the
                        // shot lifetime grows by one frame up to 12; a shot slot picks up the new
                        // lifetime when it next frees.
                        if(feature % 3 == 1 && (stageMap[cell[1]][cell[0]] & 0xf0000) >> 16 == 2)
                        {
                            stageMap[cell[1]][cell[0]] &= 0xfff0ffff;
                            if(shots[5][0] < 12)
                                shots[5][0]++;
                        }
                    } else
                    {
                        player[0] = player[2];
                        if(feature % 3 == 1 && (stageMap[cell[1]][cell[0]] & 0xf0000) >> 16 == 2)
                        {
                            stageMap[cell[1]][cell[0]] &= 0xfff0ffff;
                            if(shots[5][0] < 12)
                                shots[5][0]++;
                        }
                    }
                }
                // Spawner (kind 0): with no boss phase set, state not 130, enemy slot 5 idle and
                // the room different from the one recorded in stageMap[0][0] bits 16..23, the low
                // byte of boss[0] counts frames; at 10 it resets and launches a type-34 enemy from
                // slot 5 at the feature + (9, 7) toward the player + 12. The recorded room is the
                // restart room, so a spawner there stays quiet after a lost life.
                if(feature % 3 == 0 && boss[0] >> 16 == 0 && state != 130 && (enemies[0][5] & 0xff0000) != 0xff0000 && (cell[0] != (stageMap[0][0] & 15728640) >> 20 || cell[1] != (stageMap[0][0] & 0xf0000) >> 16))
                {
                    boss[0]++;
                    if((boss[0] & 0xff) == 10)
                    {
                        boss[0] &= 0xffffff00;
                        enemies[0][5] += 16711680;
                        enemies[1][5] = ex[feature] + 9 << 16;
                        enemies[2][5] = ey[feature] + 7 << 16;
                        enemies[3][5] = (player[0] & 0xffff0000) + 786432;
                        enemies[4][5] = (player[1] & 0xffff0000) + 786432;
                        enemies[5][5] = 34;
                    }
                }
                // Kind 1 with nibble 1 is a switch drawn as a red 4×4 mark; a flash touching the
                // mark adds 65536, raising the nibble to 2, after which it draws as a white 4×8
                // bar and the contact test above collects it.
                if(feature % 3 == 1)
                {
                    if((stageMap[cell[1]][cell[0]] & 0xf0000) >> 16 == 1)
                    {
                        g.setColor(253, 0, 29);
                        g.fillRect(ex[feature] + 6, ey[feature] + 12, 4, 4);
                        if(flashFrame != -1 && (player[0] >> 16) + (int)(flashX[player[4]] >> (flashFrame << 3) & 255L) + 5 > ex[feature] + 6 && (player[0] >> 16) + (int)(flashX[player[4]] >> (flashFrame << 3) & 255L) - 11 < ex[feature] + 9 && (player[1] >> 16) + (int)(flashY[player[4]] >> (flashFrame << 3) & 255L) + 12 > ey[feature] + 12 && (player[1] >> 16) + (int)(flashY[player[4]] >> (flashFrame << 3) & 255L) - 4 < ey[feature] + 15)
                            stageMap[cell[1]][cell[0]] += 65536;
                    } else
                    if((stageMap[cell[1]][cell[0]] & 0xf0000) >> 16 == 2)
                    {
                        g.setColor(255, 255, 255);
                        g.fillRect(ex[feature] + 6, ey[feature] + 12, 4, 8);
                    }
                }
            }
            // The boss and enemies are neither moved nor drawn during state 140.
            if(state != 140)
            {
                drawBoss(g);
                updateEnemies(g);
            }
            // Nibble 15 is the exit object at (53, 54). Touching x 34..62, y 31..65 clears it and
            // sets bit 30 of stageMap[0][0]; drawScene shifts each room word left by the top
            // nibble of that word, so when the bit was clear the shift rises by 4, for example
            // from 0 to 4, and the wall flags are then read from bits 24..27 instead of 28..31.
            if((stageMap[cell[1]][cell[0]] & 0xf0000) >> 16 == 15)
            {
                g.drawImage(images[33], 53, 54, 0);
                if(player[0] >> 16 > 33 && player[0] >> 16 < 63 && player[1] >> 16 > 30 && player[1] >> 16 < 66)
                {
                    stageMap[cell[1]][cell[0]] &= 0xfff0ffff;
                    stageMap[0][0] |= 0x40000000;
                }
            }
            // In state 130 the player is drawn with image 12 and the method returns, so shots stop
            // and flash hits are skipped during the lost-life pause.
            if(state == 130)
            {
                g.drawImage(images[12], player[0] >> 16, player[1] >> 16, 0);
                return;
            }
            if(flashFrame != -1)
            {
                // Facings 3 to 5 draw the flash before the player sprite so the sprite covers it;
                // other facings draw the sprite first. i keeps the frame just drawn because
                // flashFrame has already advanced when the hit test below runs.
                if(player[4] > 2 && player[4] < 6)
                {
                    g.drawImage(images[(int)(flashImages[player[4]] >> (flashFrame << 3)) & 255], (player[0] >> 16) + (int)(flashX[player[4]] >> (flashFrame << 3) & 255L) - 11, (player[1] >> 16) + (int)(flashY[player[4]] >> (flashFrame << 3) & 255L) - 4, 0);
                    i = flashFrame;
                    flashFrame++;
                    if(flashFrame == 6)
                        flashFrame = -1;
                    g.drawImage(images[(int)(flashSprites >> (player[4] << 3)) & 255], player[0] >> 16, player[1] >> 16, 0);
                } else
                {
                    g.drawImage(images[(int)(flashSprites >> (player[4] << 3)) & 255], player[0] >> 16, player[1] >> 16, 0);
                    g.drawImage(images[(int)(flashImages[player[4]] >> (flashFrame << 3)) & 255], (player[0] >> 16) + (int)(flashX[player[4]] >> (flashFrame << 3) & 255L) - 11, (player[1] >> 16) + (int)(flashY[player[4]] >> (flashFrame << 3) & 255L) - 4, 0);
                    i = flashFrame;
                    flashFrame++;
                    if(flashFrame == 6)
                        flashFrame = -1;
                }
                // The flash box is 16 by 16 at the flash image's position; enemy boxes are 14×11
                // by default, 32 wide for images 42 and up, and 15×22 for type 39. A hit
                // overwrites the status word with facing + 1, which clears the active byte so
                // updateEnemies hands the enemy to moveEnemy; a type-37 enemy that has grabbed the
                // player is skipped.
                for(int j = 0; j < 6; j++)
                    if((enemies[0][j] & 0xff0000) == 0xff0000)
                    {
                        collX = 14;
                        collY = 11;
                        if(enemies[5][j] >= 42)
                            collX = 32;
                        else
                        if(enemies[5][j] == 39)
                        {
                            collX = 15;
                            collY = 22;
                        }
                        if((player[0] >> 16) + (int)(flashX[player[4]] >> (i << 3) & 255L) + 5 > enemies[1][j] >> 16 && (player[0] >> 16) + (int)(flashX[player[4]] >> (i << 3) & 255L) - 11 < (enemies[1][j] >> 16) + collX && (player[1] >> 16) + (int)(flashY[player[4]] >> (i << 3) & 255L) + 12 > enemies[2][j] >> 16 && (player[1] >> 16) + (int)(flashY[player[4]] >> (i << 3) & 255L) - 4 < (enemies[2][j] >> 16) + collY && (enemies[5][j] != 37 || (enemies[0][j] & 0xff00) == 0))
                            enemies[0][j] = player[4] + 1;
                    }

            } else
            {
                g.drawImage(images[player[5]], player[0] >> 16, player[1] >> 16, 0);
            }
            int shotCollX = 16;
            int shotCollY = 16;
            for(i = 0; i < 4; i++)
                if(shots[2][i] != -1)
                {
                    // Shot velocity comes from one table: x reads stepX[2 + d] and y reads
                    // stepX[d] for direction d, giving 6 pixels on one axis or 4 on both. Example:
                    // d = 3 gives x stepX[5] = -4 and y stepX[3] = -4; d = 6 gives x 6 and y 0.
                    int stepX[] = {
                        6, 4, 0, -4, -6, -4, 0, 4, 6, 4
                    };
                    shots[0][i] += stepX[2 + shots[2][i]] << 16;
                    shots[1][i] += stepX[shots[2][i]] << 16;
                    g.setColor(255, 255, 255);
                    // Phase 1 shifts the rectangle 2 pixels left and 2 down and swaps its sides,
                    // so a shot alternates between 4×8 and 8×4; the hit tests below run after the
                    // flip, so they use the other phase's rectangle.
                    g.fillRect((shots[0][i] >> 16) - (shots[3][i] << 1), (shots[1][i] >> 16) + (shots[3][i] << 1), shots[5][2 + shots[3][i]], shots[5][3 - shots[3][i]]);
                    shots[3][i] ^= 1;
                    for(int j = 0; j < 6; j++)
                        if((enemies[0][j] & 0xff0000) == 0xff0000)
                        {
                            shotCollX = 16;
                            shotCollY = 16;
                            if(enemies[5][j] >= 42)
                                shotCollX = 32;
                            else
                            if(enemies[5][j] == 39)
                            {
                                shotCollX = 15;
                                shotCollY = 22;
                            }
                            // A hit frees the enemy, scores 20 and sets the lifetime to 1 so the
                            // countdown below frees the shot this frame; the break limits a shot
                            // to one enemy per frame, and a type-37 enemy that has grabbed the
                            // player is immune.
                            if((shots[0][i] >> 16) - (shots[3][i] << 1) + shots[5][2 + shots[3][i]] > enemies[1][j] >> 16 && (shots[0][i] >> 16) - (shots[3][i] << 1) < (enemies[1][j] >> 16) + shotCollX && (shots[1][i] >> 16) + (shots[3][i] << 1) + shots[5][3 - shots[3][i]] > enemies[2][j] >> 16 && (shots[1][i] >> 16) + (shots[3][i] << 1) < (enemies[2][j] >> 16) + shotCollY && (enemies[5][j] != 37 || (enemies[0][j] & 0xff00) == 0))
                            {
                                shots[4][i] = 1;
                                enemies[0][j] = 0;
                                g.drawImage(images[32], shots[0][i] >> 16, shots[1][i] >> 16, 0);
                                score += 20;
                                if(score > maxScore)
                                    score = maxScore;
                                break;
                            }
                        }

                    // The boss box comes from the map header: bits 8..15 of stageMap[0][0] are its
                    // width and bits 0..7 its height, the top byte of stageMap[0][1] insets both
                    // sides in x and bits 16..23 inset both in y. Any set boss phase counts, so
                    // the boss can be hit during its introduction too.
                    if(boss[0] >> 16 != 0 && (shots[0][i] >> 16) - (shots[3][i] << 1) + shots[5][2 + shots[3][i]] > (boss[1] >> 16) + (stageMap[0][1] >> 24) && (shots[0][i] >> 16) - (shots[3][i] << 1) < ((boss[1] >> 16) + ((stageMap[0][0] & 0xff00) >> 8)) - (stageMap[0][1] >> 24) && (shots[1][i] >> 16) + (shots[3][i] << 1) + shots[5][3 - shots[3][i]] > (boss[2] >> 16) + ((stageMap[0][1] & 0xff0000) >> 16) && (shots[1][i] >> 16) + (shots[3][i] << 1) < ((boss[2] >> 16) + (stageMap[0][0] & 0xff)) - ((stageMap[0][1] & 0xff0000) >> 16))
                    {
                        shots[4][i] = 1;
                        g.drawImage(images[32], shots[0][i] >> 16, shots[1][i] >> 16, 0);
                        // Fifty hits empty boss[6]. The kill scores 100 and clears the boss and
                        // attack flag; on any stage but 7 it advances stageInfo[0], raises the
                        // best stage in stageInfo[2] and enters state 140, while stage 7 enters
                        // 150, where updateGame loads the ending pictures. The return skips the
                        // remaining shots.
                        boss[6]--;
                        if(boss[6] == 0)
                        {
                            score += 100;
                            if(score > maxScore)
                                score = maxScore;
                            if(stageInfo[0] != 7)
                            {
                                stageInfo[0]++;
                                if(stageInfo[0] > stageInfo[2])
                                    stageInfo[2] = stageInfo[0];
                                boss[0] = 0;
                                attackMode = false;
                                state = 140;
                            } else
                            {
                                boss[0] = 0;
                                attackMode = false;
                                state = 150;
                            }
                            return;
                        }
                    }
                    // Lifetime countdown: with the default 6 a shot travels 6 frames, 36 pixels
                    // straight or 24 on both axes diagonally, before its slot frees with a fresh
                    // countdown.
                    shots[4][i]--;
                    if(shots[4][i] == 0)
                    {
                        shots[2][i] = -1;
                        shots[4][i] = shots[5][0];
                    }
                }

        }
        catch(Exception e)
        {
            System.out.println("error in drawSayo method " + e);
        }
    }

    // moves a 16.16 fixed-point point up to mode + 1 steps along a Bresenham line
    public final void stepLine(int startX, int startY, int targetX, int targetY, int mode, int type)
    {
        // The error term restarts on each call, so the line is rebuilt from the current position
        // every frame and targets may change between calls. Example: from (0, 0) toward (10, 4)
        // with mode 1, dx 10, dy 4 and error -10; the first step gives x 1 and error -2, the
        // second x 2 and error 6, which moves y to 1 and leaves -14, ending at (2, 1).
        try
        {
            // dx and dy use whole pixels, while the loops stop on exact 16.16 equality with the
            // target on the major axis; when start and target are equal the step direction is -1
            // but the loop runs zero times.
            int dx = Math.abs((startX >> 16) - (targetX >> 16));
            int dy = Math.abs((startY >> 16) - (targetY >> 16));
            int stepX = startX >= targetX ? -1 : 1;
            int stepY = startY >= targetY ? -1 : 1;
            int posX = startX;
            int posY = startY;
            if(dx >= dy)
            {
                int perror = -dx;
                for(int i = 0; i <= mode && posX != targetX; i++)
                {
                    posX += stepX << 16;
                    if((perror += 2 * dy) >= 0)
                    {
                        perror -= 2 * dx;
                        posY += stepY << 16;
                    }
                }

            } else
            {
                int perror = -dy;
                for(int i = 0; i <= mode && posY != targetY; i++)
                {
                    posY += stepY << 16;
                    if((perror += 2 * dx) >= 0)
                    {
                        perror -= 2 * dy;
                        posX += stepX << 16;
                    }
                }

            }
            // type routes the result: 0..5 write bossEnemies slot type, 6..11 write enemies slot
            // type - 6, 12 writes the boss, and other values discard it.
            if(type <= 5)
            {
                bossEnemies[1][type] = posX;
                bossEnemies[2][type] = posY;
            } else
            if(type <= 11)
            {
                enemies[1][type - 6] = posX;
                enemies[2][type - 6] = posY;
            } else
            if(type == 12)
            {
                boss[1] = posX;
                boss[2] = posY;
            }
        }
        catch(Exception e)
        {
            System.out.println("error in bresenhamline method " + e);
        }
    }

    /**
     * Turns key presses into bits of keys that updateGame reads on the loop thread. Digits 1..9
     * map to the eight directions and fire, 0 to the flash, pound toggles auto-fire, and other
     * keys go through getGameAction; the soft key codes -6 and -7 pause or leave instead.
     */
    public final void keyPressed(int key)
    {
        // running is false while paused or after leaving, so presses are dropped until resumeGame
        // restarts the loop.
        if(!running)
            return;
        if(key != -7 && key != -6)
        {
            int gameAction = 0;
            switch(key)
            {
            case -7:
                keys |= 0x2000;
                break;

            case -6:
                keys |= 0x1000;
                break;

            // Pound toggles the auto-fire bit 0x800 and reports the new setting to the midlet.
            case KEY_POUND:
                if((keys & 0x800) != 0)
                {
                    keys &= 0xfffff7ff;
                    midlet.setAutoShot(false);
                    break;
                }
                keys |= 0x800;
                midlet.setAutoShot(true);
                break;

            case KEY_STAR:
                keys |= 0x400;
                break;

            case KEY_NUM0:
                keys |= 1;
                break;

            // A direction press clears the bit of the opposite direction (here NUM9), so the
            // latest of two opposing keys wins even before the earlier one is released.
            case KEY_NUM1:
                keys |= 2;
                keys &= 0xfffffdff;
                break;

            case KEY_NUM2:
                keys |= 4;
                keys &= 0xfffffeff;
                break;

            case KEY_NUM3:
                keys |= 8;
                keys &= 0xffffff7f;
                break;

            case KEY_NUM4:
                keys |= 0x10;
                keys &= 0xffffffbf;
                break;

            case KEY_NUM5:
                keys |= 0x20;
                break;

            case KEY_NUM6:
                keys |= 0x40;
                keys &= 0xffffffef;
                break;

            case KEY_NUM7:
                keys |= 0x80;
                keys &= 0xfffffff7;
                break;

            case KEY_NUM8:
                keys |= 0x100;
                keys &= 0xfffffffb;
                break;

            case KEY_NUM9:
                keys |= 0x200;
                keys &= 0xfffffffd;
                break;

            // Keys outside the digit pad go through getGameAction. getGameAction throws for codes
            // with no mapping, which leaves gameAction at 0.
            default:
                try
                {
                    gameAction = getGameAction(key);
                }
                catch(Exception e) { }
                // Game-action directions use bits 0x10000..0x80000 and likewise clear their
                // opposite; FIRE sets 0x100000, which updateGame clears after one shot.
                switch(gameAction)
                {
                case UP:
                    keys |= 0x20000;
                    keys &= 0xfff7ffff;
                    break;

                case LEFT:
                    keys |= 0x10000;
                    keys &= 0xfffbffff;
                    break;

                case RIGHT:
                    keys |= 0x40000;
                    keys &= 0xfffeffff;
                    break;

                case DOWN:
                    keys |= 0x80000;
                    keys &= 0xfffdffff;
                    break;

                case FIRE:
                    keys |= 0x100000;
                    break;

                default:
                    break;
                }
                break;
            }
            return;
        }
        // soft keys: pause during play, leave on game over or credits
        if(state != 100 && state != 140)
        {
            // Outside play and the stage-clear screen, the right soft key (-7) ends the game from
            // the lost-life and credits states, and -6 does nothing.
            if(key == -7 && (state == 151 || state == 130))
                endGame();
            return;
        }
        // Pausing saves the state for resumeGame, parks it at 65535, stops the loop by clearing
        // running and asks the midlet for its continue menu; hideNotify takes the same path.
        savedState = state;
        state = 65535;
        pauseToMenu();
        soundPlayer.stopSound();
    }

    /**
     * Clears the bit set by the matching press. NUM5, pound, star and the soft keys have no
     * release handling: the fire bit is cleared by updateGame after firing, auto-fire toggles on
     * press and the soft keys set no bits. A released FIRE game action also clears nothing here.
     */
    public final void keyReleased(int key)
    {
        int gameAction = 0;
        switch(key)
        {
        case KEY_NUM0:
            keys &= 0xfffffffe;
            break;

        // Releasing NUM1 is ignored while state is 80, leaving that bit set.
        case KEY_NUM1:
            if(state != 80)
                keys &= 0xfffffffd;
            break;

        case KEY_NUM2:
            keys &= 0xfffffffb;
            break;

        case KEY_NUM3:
            keys &= 0xfffffff7;
            break;

        case KEY_NUM4:
            keys &= 0xffffffef;
            break;

        case KEY_NUM6:
            keys &= 0xffffffbf;
            break;

        case KEY_NUM7:
            keys &= 0xffffff7f;
            break;

        case KEY_NUM8:
            keys &= 0xfffffeff;
            break;

        case KEY_NUM9:
            keys &= 0xfffffdff;
            break;

        case KEY_NUM5:
        case KEY_POUND:
        case KEY_STAR:
        case -7:
        case -6:
            return;

        default:
            try
            {
                gameAction = getGameAction(key);
            }
            catch(Exception e) { }
            break;
        }
        // Releases by game action clear the bit the press set: UP 0x20000, LEFT 0x10000, RIGHT
        // 0x40000, DOWN 0x80000.
        switch(gameAction)
        {
        case UP:
            keys &= 0xfffdffff;
            break;

        case LEFT:
            keys &= 0xfffeffff;
            break;

        case RIGHT:
            keys &= 0xfffbffff;
            break;

        case DOWN:
            keys &= 0xfff7ffff;
            break;

        default:
            break;
        }
    }

    /**
     * Runs once per loop tick before the repaint. It moves state 110 to 90 and loads the ending
     * pictures in state 150; in play (state 100) it fires shots, starts flashes, moves the player
     * with tile checks and advances the walk animation; in state 0x10000 it reads the soft-key
     * bits.
     */
    public final void updateGame()
    {
        try
        {
            // 110 is set by paint after the stage-clear delay; 90 makes the next paint show the
            // loading screen and move to 30, which loads the next stage.
            if(state == 110)
            {
                state = 90;
            } else
            if(state == 150)
            {
                // The first entry of the title pack becomes titleImage and the ending pack fills
                // creditImages (7 slots). state moves to 151 after the ending pack loads, so a
                // failure leaves state at 150 and the load is tried again on the next tick.
                java.io.InputStream is = null;
                try
                {
                    System.out.println("loading god image ...");
                    byte tfbuf[] = new byte[2000];
                    is = getClass().getResourceAsStream("/title.dat");
                    java.io.DataInputStream dis = new java.io.DataInputStream(is);
                    int nTiles = dis.readInt();
                    int sizeTiles[] = new int[nTiles];
                    for(int i = 0; i < nTiles; i++)
                        sizeTiles[i] = dis.readInt();

                    // only the first image of the set is used
                    if(nTiles > 0)
                    {
                        dis.readFully(tfbuf, 0, sizeTiles[0]);
                        titleImage = Image.createImage(tfbuf, 0, sizeTiles[0]);
                        System.gc();
                    }

                }
                catch(Exception e)
                {
                    System.out.println("Fail to load the images");
                }
                finally
                {
                    closeStream(is);
                }
                try
                {
                    byte tibuf[] = new byte[1000];
                    is = getClass().getResourceAsStream("/ending.dat");
                    java.io.DataInputStream dis = new java.io.DataInputStream(is);
                    int nTiles = dis.readInt();
                    int sizeTiles[] = new int[nTiles];
                    for(int i = 0; i < nTiles; i++)
                        sizeTiles[i] = dis.readInt();

                    for(int i = 0; i < nTiles; i++)
                    {
                        dis.readFully(tibuf, 0, sizeTiles[i]);
                        creditImages[i] = Image.createImage(tibuf, 0, sizeTiles[i]);
                        System.gc();
                    }

                    state = 151;
                }
                catch(Exception e)
                {
                    System.out.println("Fail to load the images");
                }
                finally
                {
                    closeStream(is);
                }
            } else
            if(state == 100 && boss[0] >> 16 != 3 && state != 130)
            {
                // Bit 0x1000 restarts loading of the current stage (state 30) and bit 0x2000 parks
                // the game at 65535 with the state saved, the values the pause path uses.
                if((keys & 0x1000) != 0)
                {
                    state = 30;
                    keys &= 0xffffefff;
                } else
                if((keys & 0x2000) != 0)
                {
                    savedState = state;
                    state = 65535;
                    keys &= 0xffffdfff;
                }
                // Auto-fire, NUM5 or FIRE claims the first free shot slot, giving it the player's
                // facing as direction and starting it at the gun offset for that facing; with four
                // slots, no more than four shots fly at once.
                if((keys & 0x800) != 0 || (keys & 0x20) != 0 || (keys & 0x100000) != 0)
                {
                    int gunX[] = {
                        9, 2, 2, 2, 9, 16, 16, 16
                    };
                    int gunY[] = {
                        13, 13, 8, 3, 3, 3, 8, 13
                    };
                    for(int i = 0; i < 4; i++)
                        if(shots[2][i] == -1)
                        {
                            shots[2][i] = player[4];
                            shots[0][i] = player[0] + (gunX[shots[2][i]] << 16);
                            shots[1][i] = player[1] + (gunY[shots[2][i]] << 16);
                            break;
                        }

                    // A held NUM0 also starts the flash in the same tick, provided none is running
                    // (flashFrame -1).
                    if((keys & 1) != 0 && flashFrame == -1)
                        flashFrame = 0;
                    // NUM5 and FIRE are cleared so a press fires once; the auto-fire bit stays, so
                    // it fires whenever a slot is free.
                    keys &= 0xffffffdf;
                    keys &= 0xffefffff;
                } else
                if((keys & 1) != 0 && flashFrame == -1)
                    flashFrame = 0;
                // The pre-move position is what drawPlayer restores on a feature collision and
                // what drawScene's corner clamps compare against.
                player[2] = player[0];
                player[3] = player[1];
                // Movement keys are tested in a fixed order, NUM1, NUM3, NUM7, NUM9, then up,
                // down, left and right, so a held diagonal beats a held straight direction.
                // Diagonal steps are 147455, just under 2.25 pixels per axis, straight steps
                // 196608 = 3 pixels, and counters[3] shrinks both after a grab. Facings set here:
                // 0 down, 1 down-left, 2 left, 3 up-left, 4 up, 5 up-right, 6 right, 7 down-right.
                if((keys & 2) != 0)
                {
                    try
                    {
                        // Moving up tests three tiles in row (y / 8) + 1 at columns (x + 4) / 8 to
                        // + 2, and all three must be walkable; at (48, 48) that is row 7, columns
                        // 6..8. Outside the checked range the step is taken freely so the player
                        // can walk off the edge toward the next room, and indices that pass the
                        // check but lie past the 16-row, 15-column grid throw, which the catch
                        // also turns into a free step.
                        if((player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 1 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += -147455 + counters[3];
                        } else
                        {
                            player[1] += -147455 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += -147455 + counters[3];
                    }
                    try
                    {
                        // The horizontal part of a left diagonal checks one tile in row (y / 8) +
                        // 2 at column (x + 8) / 8 - 1.
                        if(((player[0] >> 16) + 8) / 8 - 1 <= 16 && ((player[0] >> 16) + 8) / 8 - 1 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][((player[0] >> 16) + 8) / 8 - 1]])
                                player[0] += -147455 + counters[3];
                        } else
                        {
                            player[0] += -147455 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += -147455 + counters[3];
                    }
                    // Diagonals take the vertical sprite: 6 for upward moves and 4 for downward
                    // ones.
                    player[5] = 6;
                    player[4] = 3;
                } else
                if((keys & 8) != 0)
                {
                    try
                    {
                        if((player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 1 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += -147455 + counters[3];
                        } else
                        {
                            player[1] += -147455 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += -147455 + counters[3];
                    }
                    try
                    {
                        // Right diagonals check the tile in row (y / 8) + 2 at column (x - 1) / 8
                        // + 3, about 16 pixels ahead of the player's x.
                        if((player[0] >> 16) / 8 + 2 <= 16 && (player[0] >> 16) / 8 + 2 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][((player[0] >> 16) - 1) / 8 + 3]])
                                player[0] += 147455 - counters[3];
                        } else
                        {
                            player[0] += 147455 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += 147455 - counters[3];
                    }
                    player[5] = 6;
                    player[4] = 5;
                } else
                if((keys & 0x80) != 0)
                {
                    try
                    {
                        if((player[1] >> 16) / 8 + 3 <= 16 && (player[1] >> 16) / 8 + 3 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += 147455 - counters[3];
                        } else
                        {
                            player[1] += 147455 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += 147455 - counters[3];
                    }
                    try
                    {
                        if(((player[0] >> 16) + 8) / 8 - 1 <= 16 && ((player[0] >> 16) + 8) / 8 - 1 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][((player[0] >> 16) + 8) / 8 - 1]])
                                player[0] += -147455 + counters[3];
                        } else
                        {
                            player[0] += -147455 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += -147455 + counters[3];
                    }
                    player[5] = 4;
                    player[4] = 1;
                } else
                if((keys & 0x200) != 0)
                {
                    try
                    {
                        if((player[1] >> 16) / 8 + 3 <= 16 && (player[1] >> 16) / 8 + 3 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += 147455 - counters[3];
                        } else
                        {
                            player[1] += 147455 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += 147455 - counters[3];
                    }
                    try
                    {
                        if((player[0] >> 16) / 8 + 2 <= 16 && (player[0] >> 16) / 8 + 2 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][((player[0] >> 16) - 1) / 8 + 3]])
                                player[0] += 147455 - counters[3];
                        } else
                        {
                            player[0] += 147455 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += 147455 - counters[3];
                    }
                    player[5] = 4;
                    player[4] = 7;
                } else
                if((keys & 4) != 0 || (keys & 0x20000) != 0)
                {
                    try
                    {
                        if((player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 1 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 1][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += -196608 + counters[3];
                        } else
                        {
                            player[1] += -196608 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += -196608 + counters[3];
                    }
                    finally
                    {
                        // The finally blocks set sprite and facing even when the step threw.
                        player[5] = 6;
                        player[4] = 4;
                    }
                } else
                if((keys & 0x100) != 0 || (keys & 0x80000) != 0)
                {
                    try
                    {
                        if((player[1] >> 16) / 8 + 3 <= 16 && (player[1] >> 16) / 8 + 3 >= 0 && ((player[0] >> 16) + 4) / 8 <= 16 && ((player[0] >> 16) + 4) / 8 + 1 <= 16 && ((player[0] >> 16) + 4) / 8 + 2 <= 16 && ((player[0] >> 16) + 4) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 1]] && walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 3][((player[0] >> 16) + 4) / 8 + 2]])
                                player[1] += 196608 - counters[3];
                        } else
                        {
                            player[1] += 196608 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[1] += 196608 - counters[3];
                    }
                    finally
                    {
                        player[5] = 4;
                        player[4] = 0;
                    }
                } else
                if((keys & 0x10) != 0 || (keys & 0x10000) != 0)
                {
                    try
                    {
                        if(((player[0] >> 16) + 8) / 8 - 1 <= 16 && ((player[0] >> 16) + 8) / 8 - 1 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][((player[0] >> 16) + 8) / 8 - 1]])
                                player[0] += -196608 + counters[3];
                        } else
                        {
                            player[0] += -196608 + counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += -196608 + counters[3];
                    }
                    finally
                    {
                        player[5] = 5;
                        player[4] = 2;
                    }
                } else
                if((keys & 0x40) != 0 || (keys & 0x40000) != 0)
                {
                    try
                    {
                        if((player[0] >> 16) / 8 + 2 <= 16 && (player[0] >> 16) / 8 + 2 >= 0 && (player[1] >> 16) / 8 <= 16 && (player[1] >> 16) / 8 + 1 <= 16 && (player[1] >> 16) / 8 + 2 <= 16 && (player[1] >> 16) / 8 >= 0)
                        {
                            // Straight right checks column x / 8 + 2, one column nearer than the
                            // right diagonals use.
                            if(walkable[tileMap[tileSet][(player[1] >> 16) / 8 + 2][(player[0] >> 16) / 8 + 2]])
                                player[0] += 196608 - counters[3];
                        } else
                        {
                            player[0] += 196608 - counters[3];
                        }
                    }
                    catch(Exception e)
                    {
                        player[0] += 196608 - counters[3];
                    }
                    finally
                    {
                        player[5] = 7;
                        player[4] = 6;
                    }
                } else
                {
                    // no movement key: show the standing frame
                    if(player[5] < 4)
                        player[5] += 4;
                    else
                    if(player[5] >= 8 && player[5] < 12)
                        player[5] -= 4;
                    // Standing still brings the sprite back to its base 4..7 and returns before
                    // the walk counter advances.
                    return;
                }
                // Walk animation: player[6] cycles 0..7; steps 0 and 1 show base - 4, steps 4 and
                // 5 base + 4, the rest base. The base was just reset above, so walking down (base
                // 4) shows 0, 0, 4, 4, 8, 8, 4, 4.
                if(player[6] < 2)
                    player[5] -= 4;
                else
                if(player[6] >= 4 && player[6] < 6)
                    player[5] += 4;
                player[6]++;
                if(player[6] == 8)
                    player[6] = 0;
            } else
            if(state == 0x10000)
                if((keys & 0x1000) != 0)
                {
                    // In the parked state 0x10000, reached from 65535 through paint, bit 0x1000
                    // reloads the stage and bit 0x2000 returns to the saved state.
                    state = 30;
                    keys &= 0xffffefff;
                } else
                if((keys & 0x2000) != 0)
                {
                    state = savedState;
                    keys &= 0xffffdfff;
                }
        }
        catch(Exception e)
        {
            System.out.println("error in KeyPushingcheck method " + e);
        }
    }

    /**
     * Draws one frame and drives the state machine: 10 starts the loop thread, 20 loads the shared
     * packs, 90 and 30 load a stage, 60 resets it and enters play at 100, and 130, 140 and 151 run
     * the lost-life, stage-clear and credits screens. States 40 and 50, the load failures, get the
     * black clear and nothing else.
     */
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 128);
        // translate is relative, so subtracting the current translation first leaves the origin at
        // exactly (4, 0); the 120×128 clip then matches the tile grid, and drawLabel and
        // drawCredits undo the 4-pixel shift for their own drawing.
        g.translate(4 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setClip(0, 0, 120, 128);
        g.setColor(255, 255, 255);
        try
        {
            // State 10, set by enterStage, marks stageInfo[1] and [2] as 1 and starts the loop
            // thread, which from then on calls updateGame and repaint.
            if(state == 10)
            {
                stageInfo[1] = 1;
                stageInfo[2] = 1;
                state = 20;
                drawLoading(g);
                loopThread = new Thread(this);
                loopThread.start();
            } else
            if(state == 20)
            {
                // The shared packs load inside paint, so the loading text drawn after them appears
                // when they finish; success leads to 30, failure to 40.
                loadAssets(g, "img", 30, 40);
                drawLoading(g);
            } else
            if(state == 90)
            {
                drawLoading(g);
                state = 30;
            } else
            if(state == 30)
            {
                // Reads the stage's tile sets into tileMap from set 1 upward (a count, then 16×15
                // ints per set) and then the stage packs through loadAssets; stage 3, for example,
                // reads /img_bg/bgmap3.dat, /stage/map3.dat and /map/map3data.dat. Success leads
                // to 60, failure to 50.
                drawLoading(g);
                java.io.InputStream is = null;
                try
                {
                    is = getClass().getResourceAsStream("/img_bg/bgmap" + stageInfo[0] + ".dat");
                    java.io.DataInputStream dis = new java.io.DataInputStream(is);
                    int numOfTileSets = dis.readInt();
                    for(int m = 1; m <= numOfTileSets; m++)
                    {
                        for(int i = 0; i < 16; i++)
                        {
                            for(int j = 0; j < 15; j++)
                                tileMap[m][i][j] = dis.readInt();

                        }

                    }

                }
                catch(Exception e)
                {
                    System.out.println("error here .. ");
                }
                finally
                {
                    closeStream(is);
                }
                loadAssets(g, "map" + stageInfo[0], 60, 50);
            } else
            if(state == 60)
            {
                drawLoading(g);
                // initMode is 0 until the first stage clear sets it to 2, so the first entry
                // starts a new game with three lives and later stages keep lives and shot
                // lifetime.
                resetStage(initMode);
                state = 100;
            } else
            if(state == 100)
            {
                // Play: drawScene handles room changes, walls and the boss trigger and draws the
                // tiles, then drawPlayer runs the rest of the frame on top.
                drawScene(g);
                drawPlayer(g);
            } else
            if((state != 40) && (state != 50))
                if(state == 130)
                {
                    drawScene(g);
                    drawPlayer(g);
                    // Out of lives: the game-over text and score show, the game-over melody starts
                    // once thanks to scoreShown, and after 30 counted frames endGame saves and
                    // closes.
                    if(player[7] <= 0)
                    {
                        endFrames++;
                        g.setColor(255, 255, 255);
                        drawLabel(g, "\u6E38\u620F\u7ED3\u675F", (getWidth() >> 1) - (Font.getDefaultFont().stringWidth("\u6E38\u620F\u7ED3\u675F") >> 1), (getHeight() >> 1) - 10, 0);
                        drawLabel(g, "\u5206\u6570:" + score, (getWidth() >> 1) - (Font.getDefaultFont().stringWidth("\u5206\u6570:" + score) >> 1), (getHeight() >> 1) + 10, 0);
                        if(!scoreShown)
                            soundPlayer.playGameOverMelody();
                        scoreShown = true;
                        if(endFrames == 30)
                        {
                            endGame();
                            endFrames = 0;
                        }
                    } else
                    {
                        g.setColor(255, 255, 255);
                        drawLabel(g, "\u751F\u547D:" + player[7], (getWidth() >> 1) - (Font.getDefaultFont().stringWidth("\u751F\u547D:" + player[7]) >> 1), (getHeight() >> 1) - 10, 0);
                        drawLabel(g, "\u5206\u6570:" + score, (getWidth() >> 1) - (Font.getDefaultFont().stringWidth("\u5206\u6570:" + score) >> 1), (getHeight() >> 1) + 10, 0);
                    }
                    // boss[0] counts frames here; drawBoss zeroed it on entering 130, so after 20
                    // frames a player with lives left is reset with mode 1 and play resumes, and
                    // resetStage overwrites the 50 with zero.
                    boss[0]++;
                    if((boss[0] & 0xff) == 20)
                    {
                        if(player[7] <= 0)
                        {
                            endFrames++;
                            if(!scoreShown)
                                soundPlayer.playGameOverMelody();
                            scoreShown = true;
                            if(endFrames == 30)
                            {
                                endGame();
                                endFrames = 0;
                            }
                            boss[0] = 50;
                        } else
                        {
                            state = 100;
                            boss[0] = 50;
                            resetStage(1);
                        }
                    }
                } else
                if(state == 140)
                {
                    drawScene(g);
                    drawPlayer(g);
                    // Image 32 is drawn at a fresh random position in 10..99 every frame of this
                    // screen.
                    g.drawImage(images[32], (Math.abs(random.nextInt()) % 90) + 10, (Math.abs(random.nextInt()) % 90) + 10, 0);
                    g.setColor(255, 255, 255);
                    drawLabel(g, "\u606D\u559C\u8FC7\u5173\uFF01", (getWidth() >> 1) - (Font.getDefaultFont().stringWidth("\u606D\u559C\u8FC7\u5173\uFF01") >> 1), getHeight() >> 1, 0);
                    boss[0]++;
                    // boss[0] was zeroed at the boss kill, so the clear melody starts at frame 5,
                    // and at frame 50 progress is saved, initMode becomes 2 and state 110 leads
                    // through 90 to loading the next stage, whose number drawPlayer already
                    // advanced.
                    if((boss[0] & 0xff) == 5)
                        soundPlayer.playStageClearMelody();
                    if((boss[0] & 0xff) == 50)
                    {
                        state = 110;
                        saveProgress();
                        initMode = 2;
                    }
                } else
                if(state == 0xffff)
                {
                    // 65535 is the mark set by the pause paths; the first paint afterwards moves
                    // it to 0x10000, where updateGame reads the soft-key bits.
                    state = 0x10000;
                } else
                if(state == 151)
                {
                    // creditTicks advances once per paint, so a credits page lasts 50 frames.
                    creditTicks++;
                    drawCredits(g);
                    playCreditCues();
                }
        }
        catch(Exception e)
        {
            System.out.println("error in paint method " + e);
        }
    }

    /**
     * Handles the player's room before the tiles are drawn: crossing an edge moves to the
     * neighbouring room and may place entry enemies, then the room word's wall flags block edges
     * and corners, and a closed room starts the boss.
     */
    public final void drawScene(Graphics g)
    {
        try
        {
            // The thresholds are x or y at 108 or more, or below -12. Before the cell changes, the
            // room being left is written into stageMap[0][0] bits 20..23 (column) and 16..19
            // (row), which resetStage uses as the restart room; enemies, boss shots and player
            // shots are dropped.
            if(player[0] >> 16 >= 108 || player[0] >> 16 < -12 || player[1] >> 16 >= 108 || player[1] >> 16 < -12)
            {
                stageMap[0][0] &= 0xff0fffff;
                stageMap[0][0] |= cell[0] << 20;
                stageMap[0][0] &= 0xfff0ffff;
                stageMap[0][0] |= cell[1] << 16;
                for(int i = 0; i < 6; i++)
                {
                    bossEnemies[0][i] = 0;
                    enemies[0][i] = 0;
                }

                for(int i = 0; i < 4; i++)
                    shots[2][i] = -1;

            }
            // ld ends as 2 when no screen edge was crossed, else 3..6 tells the side
            int ld;
            // Axis 0 is x and axis 1 is y. A crossing shifts the position by 120 pixels and steps
            // the cell, and adding 2 or 4 to the loop index ends the loop with a code: leaving
            // right gives 3, down 4, left 5, up 6, no crossing 2. Example: x 108 becomes -12,
            // which is not below -12, so the player does not bounce back.
            for(ld = 0; ld < 2; ld++)
            {
                if(player[ld] >> 16 >= 108)
                {
                    player[ld] -= 7864320;
                    cell[ld]++;
                    ld += 2;
                }
                if(player[ld] >> 16 < -12)
                {
                    player[ld] += 7864320;
                    cell[ld]--;
                    ld += 4;
                }
            }

            if(ld != 2)
            {
                counters[0] = 0;
                counters[1] = 0;
                // counters[2] keeps the edge code for updateEnemies, and counters[3] = 0 ends any
                // grab slowdown.
                counters[2] = ld;
                counters[3] = 0;
                // One random type 37..39 is drawn per room entry and shared by up to three entry
                // enemies.
                enemies[5][0] = 37 + Math.abs(random.nextInt()) % 3;
                // The room word's nibble for this edge (code 3 reads bits 0..3, up to code 6
                // reading bits 12..15) picks the entry layout, and 0 places none; a nibble n takes
                // x values from px[n - 1] and y values from px[n + 1], byte i of each placing
                // enemy i.
                if((stageMap[cell[1]][cell[0]] >> (counters[2] - 3 << 2) & 15) != 0)
                {
                    for(int i = 0; i < 3; i++)
                    {
                        int px[] = {
                            4994076, 4994076, 657930, 6184542, 4994076, 4994076
                        };
                        // These slots were zeroed above in this call, so adding 0xff0000 sets the
                        // active byte and nothing else.
                        enemies[0][i] += 16711680;
                        enemies[1][i] = (px[(stageMap[cell[1]][cell[0]] >> (counters[2] - 3 << 2) & 15) - 1] >> (i << 3) & 0xff) << 16;
                        enemies[2][i] = (px[(stageMap[cell[1]][cell[0]] >> (counters[2] - 3 << 2) & 15) + 1] >> (i << 3) & 0xff) << 16;
                        enemies[5][i] = enemies[5][0];
                    }

                }
            }
            drawStage(g);
            // The room word is shifted left by stageMap[0][0] >> 28 before testing; bit 28 then
            // means a top wall (image 45 at (10, 0)) that keeps y at 10 or more, and once the exit
            // object raises the shift, lower bits of the room word act as walls.
            if((stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0x10000000) == 0x10000000)
            {
                g.drawImage(images[45], 10, 0, 0);
                if(player[1] >> 16 < 10)
                    player[1] = 655360;
            }
            // Bit 29 closes the right edge and keeps x at 90 or less. Without it only the corner
            // posts are drawn, and a player in a right corner is pushed out along one axis: if
            // last frame's x was already past 90 the y is clamped, otherwise the x.
            if((stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0x20000000) == 0x20000000)
            {
                g.drawImage(images[46], 110, 0, 0);
                if(player[0] >> 16 > 90)
                    player[0] = 5898240;
            } else
            {
                g.drawImage(images[44], 110, 0, 0);
                g.drawImage(images[44], 110, 110, 0);
                if(((player[0] >> 16 > 90) && (player[1] >> 16 < 10)))
                {
                    if(player[2] >> 16 > 90)
                        player[1] = 655360;
                    else
                    if(player[3] >> 16 < 10)
                        player[0] = 5898240;
                }
                if(((player[0] >> 16 > 90) && (player[1] >> 16 > 85)))
                {
                    if(player[2] >> 16 > 90)
                        player[1] = 5570560;
                    else
                    if(player[3] >> 16 > 85)
                        player[0] = 5898240;
                }
            }
            // Bit 31 closes the left edge and keeps x at 7 or more; otherwise the left corner
            // posts clamp like the right ones, to x 8 and y 10 or 85.
            if((stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0x80000000) == 0x80000000)
            {
                g.drawImage(images[46], 0, 0, 0);
                if(player[0] >> 16 < 8)
                    player[0] = 458752;
            } else
            {
                g.drawImage(images[44], 0, 0, 0);
                g.drawImage(images[44], 0, 110, 0);
                if(((player[0] >> 16 < 8) && (player[1] >> 16 < 10)))
                {
                    if(player[2] >> 16 < 8)
                        player[1] = 655360;
                    else
                    if(player[3] >> 16 < 10)
                        player[0] = 524288;
                }
                if(((player[0] >> 16 < 8) && (player[1] >> 16 > 85)))
                {
                    if(player[2] >> 16 < 8)
                        player[1] = 5570560;
                    else
                    if(player[3] >> 16 > 85)
                        player[0] = 524288;
                }
            }
            // Bit 30 closes the bottom edge and keeps y at 85 or less.
            if((stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0x40000000) == 0x40000000)
            {
                g.drawImage(images[45], 10, 110, 0);
                if(player[1] >> 16 > 85)
                    player[1] = 5570560;
            }
            // A room with all four wall bits set is a boss room: once the player has walked down
            // to y 60 or more in play and no boss phase is set, phase 1 starts.
            if(boss[0] >> 16 == 0 && (stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0xf0000000) == 0xf0000000 && state == 100 && player[1] >> 16 >= 60)
                boss[0] = 65536;
        }
        catch(Exception e) { }
    }

    /**
     * Runs the boss through the phases in the upper half of boss[0]: 1 shows the stage's boss name
     * for ten frames and starts the attack music, 2 moves the boss, fires stage-specific volleys
     * every attackTime frames and draws the health bar, and 3 freezes the scene for ten frames
     * after a hit before entering state 130. The low byte of boss[0] is the frame counter in every
     * phase.
     */
    public final void drawBoss(Graphics g)
    {
        try
        {
            if(boss[0] >> 16 == 1)
            {
                // One name per stage, indexed by stageInfo[0] - 1.
                String stageBossNames[] = {
                    "\u5927\u6076\u9B54\u6731\u6731", "\u5927\u6076\u9B54\u96F7\u5FB7\u8BFA", "\u5927\u6076\u9B54\u6851\u8D5E", "\u5927\u6076\u9B54\u6851\u5DF4", "\u5927\u6076\u9B54\u7D22\u7EA6\u7D22", "\u5927\u6076\u9B54\u9A6C\u6BD4\u5EB7", "\u5927\u6076\u9B54\u9A6C\u7EB3\u514B"
                };
                g.setColor(255, 255, 255);
                g.drawString(stageBossNames[stageInfo[0] - 1], (getWidth() >> 1) - (Font.getDefaultFont().stringWidth(stageBossNames[stageInfo[0] - 1]) >> 1), getHeight() >> 1, 0);
                if((boss[0] & 0xff) == 0)
                {
                    soundPlayer.playAttackMelody();
                    attackMode = true;
                }
                boss[0]++;
                // After ten frames the counter clears and 65536 is added, moving phase 1 to 2.
                if((boss[0] & 0xff) == 10)
                {
                    boss[0] &= 0xffffff00;
                    boss[0] += 65536;
                }
                g.drawImage(images[41], boss[1] >> 16, boss[2] >> 16, 0);
            } else
            if(boss[0] >> 16 == 2)
            {
                g.drawImage(images[41], boss[1] >> 16, boss[2] >> 16, 0);
                updateBoss();
                // attackTime[stage - 1] is the number of frames between volleys; the check after
                // the loop clears the counter when it reaches that value, so it stays at or below
                // 50 and the increment does not carry into the movement bits updateBoss uses.
                int attackTime[] = {
                    30, 30, 15, 15, 50, 30, 30
                };
                boss[0]++;
                // r counts the shots placed in this frame's volley; single-shot stages use it to
                // stop further slots firing.
                int r = 0;
                for(int i = 0; i < 6; i++)
                    if(stageInfo[0] == 1)
                    {
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            int ebpx[] = {
                                0xfffe0000, 0x20000, 0
                            };
                            // Stage 1 volleys give up to three free slots the codes 0, 1 and 2 in
                            // bits 24..27, choosing x speeds of -2, +2 and 0 pixels per frame,
                            // while the shots fall 2 pixels per frame until they pass y 100 or
                            // leave x 0..109.
                            bossEnemies[1][i] += ebpx[(bossEnemies[0][i] & 0xf000000) >> 24];
                            bossEnemies[2][i] += 131072;
                            if(bossEnemies[2][i] >> 16 >= 100 || bossEnemies[1][i] >> 16 < 0 || bossEnemies[1][i] >> 16 >= 110)
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 11, 8, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1])
                        {
                            bossEnemies[0][i] = bossEnemies[0][i] + (r << 24);
                            bossEnemies[0][i] += 16711680;
                            bossEnemies[1][i] = boss[1] + 0x100000;
                            bossEnemies[2][i] = boss[2] + 0x140000;
                            bossEnemies[5][i] = 42;
                            r++;
                            if(r == 3)
                                break;
                        }
                    } else
                    if(stageInfo[0] == 2)
                    {
                        // Stage 2 fires one shot per volley at up to two pixels a frame toward a
                        // random point with x 0..99 and y 60..99.
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            stepLine(bossEnemies[1][i], bossEnemies[2][i], bossEnemies[3][i], bossEnemies[4][i], 1, i);
                            if(bossEnemies[1][i] == bossEnemies[3][i] && bossEnemies[2][i] == bossEnemies[4][i])
                            {
                                // On arrival the shot becomes image 43 with the 0xff00 mark and
                                // stays in place; its low byte counts 120 frames before the slot
                                // frees, and it hurts through a 7×8 box meanwhile.
                                bossEnemies[0][i] = 0;
                                bossEnemies[0][i] += 65280;
                                bossEnemies[5][i] = 43;
                            }
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 12, bossEnemies[5][i], i))
                                break;
                        } else
                        if((bossEnemies[0][i] & 0xff00) == 65280)
                        {
                            bossEnemies[0][i]++;
                            if((bossEnemies[0][i] & 0xff) == 120)
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 7, 8, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1] && r == 0)
                        {
                            bossEnemies[0][i] += 16711680;
                            bossEnemies[1][i] = boss[1] + 0x100000;
                            bossEnemies[2][i] = boss[2] + 0x140000;
                            bossEnemies[3][i] = (Math.abs(random.nextInt()) % 100) << 16;
                            bossEnemies[4][i] = (Math.abs(random.nextInt()) % 40 + 60) << 16;
                            bossEnemies[5][i] = 42;
                            r = 1;
                        }
                    } else
                    if(stageInfo[0] == 3)
                    {
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            int ebpx[] = {
                                0xfffd0000, 0, 0x30000
                            };
                            bossEnemies[1][i] += ebpx[(bossEnemies[0][i] & 0xf000000) >> 24];
                            bossEnemies[2][i] += 131072;
                            if(bossEnemies[2][i] >> 16 >= 100 || bossEnemies[1][i] >> 16 < 0 || bossEnemies[1][i] >> 16 >= 110)
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if((bossEnemies[0][i] & 0xf000000) == 0x1000000)
                            {
                                if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 12, bossEnemies[5][i], i))
                                    break;
                            } else
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 2, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1] && r == 0)
                        {
                            bossEnemies[0][i] += 16711680;
                            // Stage 3 aims by the player's x: from 24 pixels left to 56 right of
                            // the boss x the shot falls straight from boss + 24 (code 1, x speed
                            // 0, image 42, tall 4×12 box), further right it moves +3 pixels a
                            // frame from boss + 47 (code 2), and further left -3 from boss + 9
                            // (code 0).
                            if((boss[1] >> 16) - 24 <= player[0] >> 16 && (boss[1] >> 16) + 56 > player[0] >> 16)
                            {
                                bossEnemies[0][i] += 16777216;
                                bossEnemies[1][i] = boss[1] + 0x180000;
                                bossEnemies[5][i] = 42;
                            } else
                            if((boss[1] >> 16) + 56 <= player[0] >> 16)
                            {
                                bossEnemies[0][i] += 33554432;
                                bossEnemies[1][i] = boss[1] + 0x2f0000;
                                bossEnemies[5][i] = 43;
                            } else
                            {
                                bossEnemies[1][i] = boss[1] + 0x90000;
                                bossEnemies[5][i] = 43;
                            }
                            bossEnemies[2][i] = boss[2] + 0x130000;
                            r = 1;
                        }
                    } else
                    if(stageInfo[0] == 4)
                    {
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            int ebpx[] = {
                                0xfffe0000, 0, 0x20000
                            };
                            bossEnemies[1][i] += ebpx[(bossEnemies[0][i] & 0xf000000) >> 24];
                            bossEnemies[2][i] += 131072;
                            if(bossEnemies[2][i] >> 16 >= 100 || bossEnemies[1][i] >> 16 < 0 || bossEnemies[1][i] >> 16 >= 110)
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 1, 9, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1])
                        {
                            // Stage 4 fills up to three free slots per volley with codes 0, 1 and
                            // 2 (x speeds -2, 0, +2); slots 0..2 launch from boss + 4 and slots
                            // 3..5 from boss + 42, both 30 pixels down.
                            bossEnemies[0][i] = bossEnemies[0][i] + (r << 24);
                            bossEnemies[0][i] += 16711680;
                            if(i < 3)
                            {
                                bossEnemies[1][i] = boss[1] + 0x40000;
                                bossEnemies[2][i] = boss[2] + 0x1e0000;
                            } else
                            {
                                bossEnemies[1][i] = boss[1] + 0x2a0000;
                                bossEnemies[2][i] = boss[2] + 0x1e0000;
                            }
                            bossEnemies[5][i] = 42;
                            r++;
                            if(r == 3)
                                break;
                        }
                    } else
                    if(stageInfo[0] == 5)
                    {
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            // Stage 5 speeds are fixed per slot in 16.16: slot i moves ebpx[i] in
                            // x and ebpx[i + 3] in y. Slot 0 moves -2 in x and about +0.67 in y,
                            // slot 2 about -0.67 and +2, slot 5 +2 and about +0.67, so the six
                            // shots spread downward in a fan.
                            int ebpx[] = {
                                0xfffe0000, 0xfffe8001, 0xffff5556, 43690, 98303, 0x20000, 0x20000, 98303, 43690
                            };
                            bossEnemies[1][i] += ebpx[i];
                            bossEnemies[2][i] += ebpx[i + 3];
                            if(bossEnemies[2][i] >> 16 >= 100 || bossEnemies[1][i] >> 16 < 0 || bossEnemies[1][i] >> 16 >= 110)
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 3, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1])
                        {
                            // fires all six at once; reusing i also ends the outer loop
                            for(i = 0; i < 6; i++)
                            {
                                // Every slot starts at boss + (20, 24) with image 42.
                                bossEnemies[0][i] += 16711680;
                                bossEnemies[1][i] = boss[1] + 0x140000;
                                bossEnemies[2][i] = boss[2] + 0x180000;
                                bossEnemies[5][i] = 42;
                            }

                        }
                    } else
                    if(stageInfo[0] == 6)
                    {
                        // Stage 6 sends minions through the enemies rows: they home one pixel a
                        // frame on the player + 12, show image 42 or 43 depending on which side of
                        // the player they are, and cost a life through a 28×12 box; a flash knocks
                        // them back through moveEnemy. updateEnemies is idle during the boss, so
                        // this code alone moves them.
                        if((enemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            stepLine(enemies[1][i], enemies[2][i], enemies[3][i], enemies[4][i], 0, i + 6);
                            enemies[3][i] = (player[0] & 0xffff0000) + 786432;
                            enemies[4][i] = (player[1] & 0xffff0000) + 786432;
                            if(enemies[1][i] >= player[0])
                                enemies[5][i] = 42;
                            else
                            if(enemies[1][i] < player[0])
                                enemies[5][i] = 43;
                            g.drawImage(images[enemies[5][i]], enemies[1][i] >> 16, enemies[2][i] >> 16, 0);
                            if(1 == hitTest(enemies[1][i] + 131072, enemies[2][i] + 131072, 28, 12, enemies[5][i], i))
                                break;
                        } else
                        if((enemies[0][i] & 0xff) != 0)
                            moveEnemy(g, i);
                        else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1])
                        {
                            // A volley fills every idle slot: slots 0..2 enter at x -32 and slots
                            // 3..5 at x 120, each at a random y in 0..99.
                            enemies[0][i] += 16711680;
                            if(i < 3)
                            {
                                enemies[1][i] = 0xffe00000;
                                enemies[5][i] = 43;
                            } else
                            {
                                enemies[1][i] = 0x780000;
                                enemies[5][i] = 42;
                            }
                            enemies[2][i] = (Math.abs(random.nextInt()) % 100) << 16;
                            enemies[3][i] = (player[0] & 0xffff0000) + 786432;
                            enemies[4][i] = (player[1] & 0xffff0000) + 786432;
                        }
                    } else
                    if(stageInfo[0] == 7)
                        if((bossEnemies[0][i] & 0xff0000) == 0xff0000)
                        {
                            stepLine(bossEnemies[1][i], bossEnemies[2][i], bossEnemies[3][i], bossEnemies[4][i], 1, i);
                            if(bossEnemies[1][i] == bossEnemies[3][i] && bossEnemies[2][i] == bossEnemies[4][i])
                                bossEnemies[0][i] = 0;
                            g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                            if(1 == hitTest(bossEnemies[1][i] + 131072, bossEnemies[2][i] + 131072, 4, 2, bossEnemies[5][i], i))
                                break;
                        } else
                        if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1] && r == 0)
                        {
                            // Stage 7 fires one shot per volley from boss + (6, 10) toward the
                            // player + 12 at up to two pixels a frame.
                            bossEnemies[0][i] += 16711680;
                            bossEnemies[1][i] = boss[1] + 0x60000;
                            bossEnemies[2][i] = boss[2] + 0xa0000;
                            bossEnemies[3][i] = (player[0] & 0xffff0000) + 786432;
                            bossEnemies[4][i] = (player[1] & 0xffff0000) + 786432;
                            bossEnemies[5][i] = 42;
                            r = 1;
                        }

                // The timer is cleared after the loop so every slot sees the same volley frame.
                if((boss[0] & 0xff) == attackTime[stageInfo[0] - 1])
                    boss[0] &= 0xffffff00;
                g.setColor(253, 0, 29);
                // The bar shrinks by one pixel per boss hit.
                g.fillRect(10, 2, boss[6], 4);
            } else
            if(boss[0] >> 16 == 3)
            {
                // Phase 3 redraws the boss in a boss room during play, then boss shots that are
                // active or parked and enemies whose active byte is set or whose low byte is 255,
                // moving nothing, for ten frames.
                if((stageMap[cell[1]][cell[0]] << (stageMap[0][0] >> 28) & 0xf0000000) == 0xf0000000 && state == 100)
                    g.drawImage(images[41], boss[1] >> 16, boss[2] >> 16, 0);
                for(int i = 0; i < 6; i++)
                {
                    if((bossEnemies[0][i] & 0xff0000) == 0xff0000 || (bossEnemies[0][i] & 0xff00) == 65280)
                        g.drawImage(images[bossEnemies[5][i]], bossEnemies[1][i] >> 16, bossEnemies[2][i] >> 16, 0);
                    if((enemies[0][i] & 0xff0000) == 0xff0000 || (enemies[0][i] & 0xff) == 255)
                        g.drawImage(images[enemies[5][i]], enemies[1][i] >> 16, enemies[2][i] >> 16, 0);
                }

                boss[0]++;
                if((boss[0] & 0xff) == 10)
                {
                    // Clearing boss[0] drops the phase bits, and state 130 then runs the lost-life
                    // pause in paint.
                    boss[0] = 0;
                    attackMode = false;
                    state = 130;
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("error in drawBoss method " + e);
        }
    }

    /**
     * Fixed-step loop: a 50 ms sleep, one updateGame, then repaint with serviceRepaints, which
     * waits for paint to finish so updates and paints take turns. It exits once running is cleared
     * by a pause or leaveStage, and resumeGame starts a new thread.
     */
    public final void run()
    {
        while(running)
            try
            {
                Thread.sleep(50L);
                updateGame();
                repaint();
                serviceRepaints();
            }
            catch(Exception e) { }

    }

    public final void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
    }

    public final void setVibration(boolean vibrationOn)
    {
        this.vibrationOn = vibrationOn;
    }

    public final void releaseSoundPlayer()
    {
        soundPlayer = null;
        System.gc();
    }

    /**
     * Selects the stage and reads its tile sets, then sets state 10 so the next paint starts the
     * loop thread and the load chain; paint state 30 reads the same tile file again before the
     * stage packs.
     */
    public final void enterStage(int stage)
    {
        stageInfo[0] = stage;
        java.io.InputStream is = null;
        try
        {
            is = getClass().getResourceAsStream("/img_bg/bgmap" + stageInfo[0] + ".dat");
            java.io.DataInputStream dis = new java.io.DataInputStream(is);
            int numOfTileSets = dis.readInt();
            for(int m = 1; m <= numOfTileSets; m++)
            {
                for(int i = 0; i < 16; i++)
                {
                    for(int j = 0; j < 15; j++)
                        tileMap[m][i][j] = dis.readInt();

                }

            }

        }
        catch(Exception e)
        {
            System.out.println("error here .. ");
        }
        finally
        {
            closeStream(is);
        }
        state = 10;
    }

    /**
     * Marks the run finished, stops playback, saves the best stage and score, then stops the loop
     * and hands control back to the midlet.
     */
    private void endGame()
    {
        finished = true;
        soundPlayer.stopPlayback();
        saveProgress();
        leaveStage();
    }

    /**
     * Keeps the best stage through getBestStage and setBestStage, and the best score through
     * getHighScore and setHighScore. Each is written only when higher.
     */
    private void saveProgress()
    {
        if(stageInfo[0] > midlet.getBestStage())
            midlet.setBestStage(stageInfo[0]);
        if(score > midlet.getHighScore())
            midlet.setHighScore(score);
    }

    /**
     * Clearing running lets run exit after its current pass and makes keyPressed ignore further
     * input; the midlet then closes the stage.
     */
    private void leaveStage()
    {
        if(running)
            running = false;
        midlet.closeStage();
    }

    /**
     * Hiding the canvas while the loop runs pauses like the soft keys: the state is saved and
     * parked at 65535, the loop stops and the continue menu appears. When already paused nothing
     * changes, so savedState is not overwritten with 65535.
     */
    protected final void hideNotify()
    {
        try
        {
            if(running)
            {
                savedState = state;
                state = 65535;
                pauseToMenu();
                soundPlayer.stopSound();
            }
        }
        catch(Exception e) { }
    }

    protected final void showNotify()
    {
    }

    /**
     * Stops the loop before asking the midlet for its menu; resumeGame is the counterpart that
     * restarts it.
     */
    private void pauseToMenu()
    {
        running = false;
        midlet.showContinueMenu();
    }

    /**
     * Restarts the loop on a new thread, restores the saved state and restarts the music that fits
     * it: the clear tune, the game-over or hit tune, or in play the attack tune during a boss
     * fight and the start tune otherwise.
     */
    public final void resumeGame()
    {
        running = true;
        loopThread = new Thread(this);
        loopThread.start();
        state = savedState;
        if(state == 140)
            soundPlayer.playStageClearMelody();
        else
        if(state == 130)
        {
            if(player[7] <= 0)
                soundPlayer.playGameOverMelody();
            else
                soundPlayer.playHitMelody();
        } else
        if(state == 100)
            if(attackMode)
                soundPlayer.playAttackMelody();
            else
                soundPlayer.restartStartSound();
    }

    /**
     * Clears 128×128 in black and draws the loading text in the small monospace font.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // Centres the text on (64, 64).
        g.drawString("\u6E38\u620F\u52A0\u8F7D\u4E2D...", 64, 64, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Subtracting 4 cancels paint's translation, so callers centre text on the full screen width;
     * the text is bottom-left anchored, so y is the bottom edge of the text.
     */
    private void drawLabel(Graphics g, String s, int x, int y, int anchor)
    {
        drawOutlinedText(g, s, x - 4, y);
    }

    /**
     * Sets or clears the auto-fire bit 0x800 that updateGame reads, leaving other keys alone;
     * clearing first makes the result depend on the argument alone.
     */
    public final void setAutoShot(boolean enabled)
    {
        keys &= 0xfffff7ff;
        if(enabled)
            keys |= 0x800;
        else
            keys &= 0xfffff7ff;
    }

    public final void drawOutlinedText(Graphics g, String s, int x, int y)
    {
        // Draws a one-pixel white outline from four offset copies, then the text in blue
        // (0x0000ff) on top.
        g.setColor(0xffffff);
        drawOutline(g, s, x, y);
        g.setColor(255);
        g.drawString(s, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Four copies offset by one pixel up, down, left and right, in the caller's current colour.
     */
    public final void drawOutline(Graphics g, String s, int x, int y)
    {
        g.drawString(s, x, y + 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(s, x + 1, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(s, x - 1, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Ending sequence paged by creditTicks, page 1 + creditTicks / 50. Pages 1 and 2 scroll text
     * and the title image down until textY reaches 50, pages 3 to 10 are static pages on white,
     * and page 11 ends the game; later pages draw nothing.
     */
    public final void drawCredits(Graphics g)
    {
        int part = 1 + creditTicks / 50;
        // The credits use the whole screen, so paint's 4-pixel translation and 120-pixel clip are
        // undone here; paint sets them again on the next frame.
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
        switch(part)
        {
        default:
            break;

        case 1:
        case 2:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            // textY starts at -50 and rises 2 pixels a frame, reaching 50 after 50 frames, so the
            // scroll ends within the 100 frames of pages 1 and 2.
            if(textY < 50)
                textY += 2;
            g.drawString("\u4F60\u89E3\u6551\u4E86\u5947\u5947\u602A", 64 - font.stringWidth("\u4F60\u89E3\u6551\u4E86\u5947\u5947\u602A") / 2, (textY - font.getHeight() * 3 - 4) - 4, 0);
            g.drawString("\u754C\u7684\u4E03\u4E2A\u795E\u7075\u3002", 64 - font.stringWidth("\u754C\u7684\u4E03\u4E2A\u795E\u7075\u3002") / 2, (textY - font.getHeight() * 2 - 4) - 2, 0);
            g.drawString("\u4E2A\u5947\u5F02\u7684\u4E16\u754C\uFF01", 64 - font.stringWidth("\u4E2A\u5947\u5F02\u7684\u4E16\u754C\uFF01") / 2, textY - font.getHeight() * 1 - 4, 0);
            g.drawImage(titleImage, 1, textY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[0], 64 - creditImages[0].getWidth() / 2, 120 - creditImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), 0);
            break;

        case 3:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u8363\u8A89\u51FA\u54C1", 64 - font.stringWidth("\u8363\u8A89\u51FA\u54C1") / 2, 64 - font.getHeight() / 2, 0);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 4:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u7B56\u5212", 64 - font.stringWidth("\u7B56\u5212") / 2, 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("Alan Sample", 64 - font.stringWidth("Alan Sample") / 2, 120 - creditImages[1].getHeight() - 2 * font.getHeight() - 8 - 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("(Sample Studio)", 64 - font.stringWidth("(Sample Studio)") / 2, 120 - creditImages[1].getHeight() - font.getHeight() - 8, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[1], 64 - creditImages[1].getWidth() / 2, 120 - creditImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 5:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u7A0B\u5E8F/\u7F8E\u5DE5", 64 - font.stringWidth("\u7A0B\u5E8F/\u7F8E\u5DE5") / 2, 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("Bea Sample", 64 - font.stringWidth("Bea Sample") / 2, 120 - creditImages[2].getHeight() - 4 * font.getHeight() - 8 - 8, Graphics.TOP | Graphics.LEFT);
            g.drawString("Cy Sample", 64 - font.stringWidth("Cy Sample") / 2, 120 - creditImages[2].getHeight() - 3 * font.getHeight() - 8 - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("Dee Sample", 64 - font.stringWidth("Dee Sample") / 2, 120 - creditImages[2].getHeight() - 2 * font.getHeight() - 8 - 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("(Sample Studio)", 64 - font.stringWidth("(Sample Studio)") / 2, 123 - creditImages[2].getHeight() - font.getHeight() - 8, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[2], 64 - creditImages[2].getWidth() / 2, 123 - creditImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 6:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u7279\u522B\u611F\u8C22", 64 - font.stringWidth("\u7279\u522B\u611F\u8C22") / 2, 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("Eve Sample", 64 - font.stringWidth("Eve Sample") / 2, 120 - creditImages[3].getHeight() - 3 * font.getHeight() - 8 - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("(Example Corp)", 64 - font.stringWidth("(Example Corp)") / 2, 120 - creditImages[3].getHeight() - 2 * font.getHeight() - 8 - 4, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[3], 64 - creditImages[3].getWidth() / 2, 120 - creditImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 7:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u7279\u522B\u611F\u8C22", 64 - font.stringWidth("\u7279\u522B\u611F\u8C22") / 2, 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("Fay Sample", 64 - font.stringWidth("Fay Sample") / 2, 120 - creditImages[4].getHeight() - 3 * font.getHeight() - 8 - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("(Example Corp)", 64 - font.stringWidth("(Example Corp)") / 2, 120 - creditImages[4].getHeight() - 2 * font.getHeight() - 8 - 4, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[4], 64 - creditImages[4].getWidth() / 2, 120 - creditImages[4].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 8:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u4E3B\u7BA1", 64 - font.stringWidth("\u4E3B\u7BA1") / 2, 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("Gus Sample", 64 - font.stringWidth("Gus Sample") / 2, 120 - creditImages[5].getHeight() - 3 * font.getHeight() - 8 - 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("(Example Corp)", 64 - font.stringWidth("(Example Corp)") / 2, 120 - creditImages[5].getHeight() - 2 * font.getHeight() - 8 - 4, Graphics.TOP | Graphics.LEFT);
            g.drawImage(creditImages[5], 64 - creditImages[5].getWidth() / 2, 120 - creditImages[5].getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 9:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("(c)EXAMPLE CORP", 64 - font.stringWidth("(c)EXAMPLE CORP") / 2, 64 - font.getHeight() / 2, 0);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 10:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.setFont(font);
            g.drawString("\u5206\u6570:" + score, 64 - font.stringWidth("\u5206\u6570:" + score) / 2, (64 - creditImages[6].getHeight() / 2) - font.getHeight() - 8, 0);
            g.drawImage(creditImages[6], 64 - creditImages[6].getWidth() / 2, 64 - creditImages[6].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("Sample Team", 64 - font.stringWidth("Sample Team") / 2, (64 + creditImages[6].getHeight() / 2) + 8, 0);
            g.drawString("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9", 128 - font.stringWidth("\u5E76\u6700\u7EC8\u79BB\u5F00\u4E86\u8FD9"), 128 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 11:
            // Page 11 begins at tick 500; endGame stops the loop, so no later page runs.
            endGame();
            break;
        }
    }

    /**
     * Starts the credits music at most once per cue: the ending melody on page 1 and the start
     * tune on page 3, with the pending flags preventing repeats on later frames of the same page.
     */
    public final void playCreditCues()
    {
        switch(1 + creditTicks / 50)
        {
        case 1:
            if(levelMusicPending)
            {
                soundPlayer.playEndingMelody();
                levelMusicPending = false;
            }
            break;

        case 2:
        default:
            break;

        case 3:
            if(endMusicPending)
            {
                soundPlayer.restartStartSound();
                endMusicPending = false;
            }
            break;
        }
    }

    /**
     * Keeps paint from restarting the game-over melody on later frames; resetStage clears it.
     */
    private boolean scoreShown = false;
    /**
     * Cleared once the ending melody starts on credits page 1; nothing in the class sets it back.
     */
    private boolean levelMusicPending = true;
    /**
     * Cleared once the start tune restarts on credits page 3; nothing in the class sets it back.
     */
    private boolean endMusicPending = true;
    /**
     * Set when the boss attack melody starts and cleared on a kill or after a hit, so resumeGame
     * can pick the tune.
     */
    private boolean attackMode = false;
    /**
     * Vertical position of the scrolling credit text and title image.
     */
    private int textY = -50;
    /**
     * Frames counted on the game-over screen before endGame.
     */
    private int endFrames = 0;
    // positions are 16.16 fixed point
    public int player[] = new int[8];
    /**
     * Four shot slots as columns: rows 0 and 1 position, row 2 direction 0..7 or -1 when free, row
     * 3 the 0/1 draw phase, row 4 frames left; row 5 holds settings shared by the slots, the
     * lifetime at [5][0] and the rectangle sides at [5][2] and [5][3].
     */
    public int shots[][] = new int[6][4];
    /**
     * boss: [0] phase in bits 16 and up, movement sub-phase in bits 8..15 and frame counter in
     * bits 0..7 (also borrowed by the spawner); [1] and [2] position; [3] and [4] movement target;
     * [5] stage-1 waypoint index; [6] hits left.
     */
    public int boss[] = new int[7];
    /**
     * Six enemy slots: slots 0..2 take room-entry enemies, 3..5 corner spawns, slot 5 also the
     * spawner's type 34, and the stage 6 boss reuses all six for its minions.
     */
    public int enemies[][] = new int[6][6];
    /**
     * [0] movement-pattern bit 0..47; [1] two 16-bit frame counters, spawn timer high and shot
     * trigger low; [2] edge code of the last room entry; [3] speed penalty after a type-37 grab.
     */
    public int counters[] = new int[4];
    /**
     * Six shot slots laid out like enemies, used by boss volleys and by the shots of
     * type-38-and-up enemies on later stages; bits 24..27 of the status word carry the direction
     * code of falling shots.
     */
    public int bossEnemies[][] = new int[6][6];
    /**
     * Current room in stageMap: [0] column, [1] row.
     */
    public int cell[] = new int[2];
    /**
     * 8×8 words, one per room, indexed [row][column]; [0][0] and [0][1] also carry stage header
     * fields such as the restart room, boss box and wall-shift nibble.
     */
    public int stageMap[][] = new int[8][8];
    /**
     * [0] current stage 1..7, [1] value from stageMap[0][0] bits 24..27, [2] highest stage reached
     * in this run.
     */
    public int stageInfo[] = new int[3];
    /**
     * Drives paint and updateGame; written both from the key and visibility callbacks and from the
     * loop thread.
     */
    public int state = 0;
    /**
     * State to return to after a pause.
     */
    public int savedState = 0;
    public int hitDelay = 0;
    private Font font;
    /**
     * Mode paint state 60 passes to resetStage.
     */
    public int initMode = 0;
    /**
     * Current flash frame 0..5, or -1 when none is running.
     */
    public int flashFrame;
    public Random random = new Random();
    /**
     * Sprites: 0 to 38 from the shared pack and 39 up from the stage pack; fixed indices used here
     * include 12 for the player in state 130, 29..31 features, 32 drawn at shot hits, 33 the exit
     * object, 40..43 shots and minions, 41 the boss and 44..46 wall pieces.
     */
    public Image images[] = new Image[47];
    /**
     * Tile images indexed by the ids stored in tileMap.
     */
    private Image tiles[] = new Image[41];
    private Image background;
    private Image titleImage;
    private Image creditImages[] = new Image[7];
    // bit mask of held keys
    int keys = 0;
    /**
     * Tile set drawStage chose for the current room, also read by the movement checks in
     * updateGame.
     */
    int tileSet = 0;
    /**
     * Frames spent on the credits, from 0 set in the constructor.
     */
    int creditTicks = 0;
    /**
     * Per tile id, whether the player may step onto it; 41 entries, one per tile id.
     */
    private boolean walkable[] = {
        true, true, true, true, true, true, true, true, false, false, 
        false, true, true, false, true, true, false, false, false, true, 
        true, true, true, true, true, true, true, true, true, true, 
        true, true, true, true, true, true, true, true, true, true, 
        true
    };
    private final int origin;
    private int tileMap[][][];
    private boolean soundOn;
    private boolean vibrationOn;
    private SoundPlayer soundPlayer;
    public boolean running;
    private boolean finished;
    private int score;
    private final int bonusStep;
    private final int scoreStep;
    private final int maxScore;
    private Thread loopThread;
    /**
     * Static, so shared by every canvas and set by the most recent constructor.
     */
    private static KikiKaikai midlet;

}
