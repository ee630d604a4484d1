/*
 * Plays real stages while StageCanvas's own thread runs the game. Keys are pressed and released on
 * the event thread, and the test polls public arrays (player, cell, stageMap, boss, enemies) until
 * the expected state appears. The test's own wait messages label the state values: 100 is play,
 * 130 a hit, 140 a cleared stage and 151 the credits. Key codes 48 to 57 are MIDP's digit keys and
 * 35 is the pound key.
 */
import java.util.function.BooleanSupplier;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The game itself, StageCanvas, driven by keys while its own thread runs the state machine. */
public class StageTest {

    /**
     * Waits for the stage screen and then for state 100, since a stage shows its intro before play
     * starts.
     */
    private static StageCanvas play() {
        StageCanvas stage = Phone.waitFor(StageCanvas.class);
        Phone.until("play", 5000, () -> stage.state == 100);
        return stage;
    }

    private static StageCanvas newGame() {
        Phone.freshTitle();
        Phone.menu(0);
        return play();
    }

    /**
     * Shifting right by 16 drops the low 16 bits of the coordinate, so positions are compared in
     * whole units.
     */
    private static int x(StageCanvas stage) {
        return stage.player[0] >> 16;
    }

    private static int y(StageCanvas stage) {
        return stage.player[1] >> 16;
    }

    /**
     * Bits 16 to 19 of the current room's map word give the switch state: 1, then 2 after the
     * flash, then 0 once picked up.
     */
    private static int switchState(StageCanvas stage) {
        return stage.stageMap[stage.cell[1]][stage.cell[0]] >> 16 & 15;
    }

    /**
     * The key stays held while polling, so movement continues until the condition holds or 8 s
     * pass.
     */
    private static void walk(StageCanvas stage, int key, String what, BooleanSupplier done) {
        Phone.press(stage, key);
        Phone.until(what, 8000, done);
        Phone.release(stage, key);
    }

    /** Holds the key until the player stops moving. */
    private static void walkToStop(StageCanvas stage, int key) {
        // Starting at Integer.MIN_VALUE means the first sample can never report the player as
        // still.
        int[] last = {Integer.MIN_VALUE, 0};
        walk(stage, key, "the player to stop", () -> {
            // Each poll waits 200 ms, so the player counts as stopped only if unmoved across a
            // whole sample gap.
            Phone.sleep(200);
            boolean still = last[0] == stage.player[0] && last[1] == stage.player[1];
            last[0] = stage.player[0];
            last[1] = stage.player[1];
            return still;
        });
    }

    /**
     * Holding the key for 60 ms gives the game thread a tick to see it.
     */
    private static void tap(StageCanvas stage, int key) {
        Phone.press(stage, key);
        Phone.sleep(60);
        Phone.release(stage, key);
    }

    @Test
    public void playStopsAtWallsAndTilesFlashesTheSwitchIntoAPickupAndChangesRoom() {
        StageCanvas stage = newGame();
        assertEquals(2, stage.cell[0]);
        assertEquals(7, stage.cell[1]);
        // player[7] counts lives, starting at 3.
        assertEquals(3, stage.player[7]);

        // 52, 56 and 54 walk left, down and right in turn; walls and blocks stop the player.
        walkToStop(stage, 52);
        assertTrue("the tile block stops the player short of the wall at 7", x(stage) >= 24);
        walkToStop(stage, 56);
        assertEquals("bottom wall", 85, y(stage));
        walkToStop(stage, 54);
        assertTrue("the switch's block stops the player", x(stage) < 40);

        assertEquals(1, switchState(stage));
        Phone.press(stage, 48);
        Phone.until("the flash to turn the switch into the pickup", 2000, () -> switchState(stage) == 2);
        Phone.release(stage, 48);
        walk(stage, 54, "the pickup", () -> switchState(stage) == 0);
        // Taking the pickup makes shots[5][0] become 7.
        assertEquals("longer shots", 7, stage.shots[5][0]);

        walk(stage, 50, "the next room", () -> stage.cell[1] == 6);
        assertEquals(2, stage.cell[0]);
        // ANDing the three entries keeps bits 16 to 23 only where all three have them set, so the
        // check waits until all three room enemies are set up.
        Phone.until("room enemies", 2000, () -> (stage.enemies[0][0] & stage.enemies[0][1] & stage.enemies[0][2]
                & 0xff0000) == 0xff0000);
    }

    @Test
    public void fiftyHitsOnTheBossClearTheStageAndTheNextOneLoads() {
        StageCanvas stage = newGame();
        // The pound key turns auto shot on, so the player fires while walking.
        tap(stage, 35);
        assertTrue(Phone.midlet.isAutoShot());
        walk(stage, 50, "the boss room", () -> stage.cell[1] == 6);
        assertEquals("the boss fight starts in the walled room", 1, stage.boss[0] >> 16);
        stage.boss[6] = 1;
        walk(stage, 50, "the player to close in", () -> y(stage) <= 60);
        Phone.until("恭喜过关", 5000, () -> stage.state == 140);
        // After the clear screen, stage 2 loads at room (6, 1) and the best stage is saved.
        Phone.until("stage 2", 10000, () -> stage.state == 100 && stage.stageInfo[0] == 2);
        assertEquals(6, stage.cell[0]);
        assertEquals(1, stage.cell[1]);
        assertEquals("best stage saved", 2, Phone.midlet.getBestStage());

        tap(stage, -7);
        Phone.select(Phone.waitFor(GameMenu.class), 2);
        assertArrayEquals(new String[] {"关卡1", "关卡2"}, Phone.entries(Phone.waitFor(LevelList.class)));
    }

    @Test
    public void aHitCostsALifeAndTheLastEndsTheGameSavingTheScore() {
        tap(newGame(), -6);
        Phone.select(Phone.waitFor(GameMenu.class), 2);
        Phone.select(Phone.waitFor(LevelList.class), 0);
        StageCanvas stage = play();
        // Two lives left means the first hit leaves one and the second ends the game.
        stage.player[7] = 2;
        walk(stage, 50, "the boss room", () -> stage.cell[1] == 6);
        walk(stage, 50, "the room enemies in range", () -> y(stage) <= 50);
        // Each poll taps the 5 key until the first room enemy's second word reads 0.
        Phone.until("a room enemy shot", 3000, () -> {
            tap(stage, 53);
            return stage.enemies[0][1] == 0;
        });
        Phone.until("a hit", 20000, () -> stage.state == 130);
        assertEquals("生命:1", 1, stage.player[7]);
        Phone.until("play again", 3000, () -> stage.state == 100);
        // After the hit, play resumes in the room the stage started in, at y 48.
        assertEquals("back in the room play started from", 7, stage.cell[1]);
        assertEquals(48, y(stage));

        walk(stage, 50, "the boss room", () -> stage.cell[1] == 6);
        Phone.until("游戏结束", 20000, () -> stage.state == 130 && stage.player[7] == 0);
        Phone.titleKey(Phone.waitFor(TitleCanvas.class), -6);
        // The title's left soft key leads to a menu whose first entry is again the new-game entry,
        // since the ended game cannot be resumed.
        assertEquals("best score saved", 20, Phone.midlet.getHighScore());
        assertEquals("no ended game to resume", "开始游戏", Phone.waitFor(GameMenu.class).getString(0));
    }

    @Test
    public void softKeyPausesIntoTheMenuAndContinueResumesWhereItWas() {
        StageCanvas stage = newGame();
        walkToStop(stage, 52);
        int x = x(stage);
        tap(stage, -6);
        GameMenu menu = Phone.waitFor(GameMenu.class);
        assertEquals("继续游戏", menu.getString(0));
        // The paused menu has seven entries, and the stage's thread is stopped.
        assertEquals(7, menu.size());
        assertFalse(stage.running);

        Phone.select(menu, 0);
        assertSame(stage, Phone.waitFor(StageCanvas.class));
        Phone.until("play", 2000, () -> stage.state == 100);
        assertEquals(x, x(stage));
        assertEquals(48, y(stage));
        walkToStop(stage, 54);
        assertEquals("right wall", 90, x(stage));
    }

    @Test
    public void everyStageLoadsItsImagesMapAndTilesWithoutError() {
        Phone.freshTitle();
        // A best stage of 7 puts all seven stages in the free-select list.
        Phone.midlet.setBestStage(7);
        Phone.menu(1);
        String printed = Phone.printed(() -> {
            for (int n = 1; n <= 7; n++) {
                Phone.select(Phone.waitFor(LevelList.class), n - 1);
                StageCanvas stage = play();
                assertEquals(n, stage.stageInfo[0]);
                for (int i = 0; i < stage.images.length; i++) {
                    assertNotNull("stage " + n + " image " + i, stage.images[i]);
                }
                int start = stage.stageMap[stage.cell[1]][stage.cell[0]];
                // The unsigned shift brings the top four bits down without sign extension; exactly
                // three must be set.
                assertEquals("stage " + n + " start room has three walls", 3, Integer.bitCount(start >>> 28));
                tap(stage, -6);
                Phone.select(Phone.waitFor(GameMenu.class), 2);
            }
        });
        // (?s) lets the dot match newlines, so any "error" or "Fail" in the whole output fails the
        // test.
        assertFalse(printed, printed.matches("(?s).*(error|Fail).*"));
    }

    @Test
    public void beatingStageSevensBossShowsTheCreditsThenTheTitle() {
        Phone.freshTitle();
        Phone.midlet.setBestStage(7);
        Phone.menu(1);
        Phone.select(Phone.waitFor(LevelList.class), 6);
        StageCanvas stage = play();
        tap(stage, 35);
        // In stage 7 the boss room is reached by walking left to column 3 and then down until
        // boss[0] is active.
        walk(stage, 52, "the boss room", () -> stage.cell[0] == 3);
        walk(stage, 56, "the boss", () -> stage.boss[0] >> 16 != 0);
        stage.boss[6] = 1;
        tap(stage, 49);
        Phone.until("the credits", 5000, () -> stage.state == 151);
        // The credits run through ten pages, hence the 40 s limit before the title returns.
        Phone.until("the title after ten pages", 40000, () -> Phone.current() instanceof TitleCanvas);
    }
}
