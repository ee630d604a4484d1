/*
 * Checks that SaveData writes and reads back settings and bests, and that the game's sound and
 * vibration output obey those settings. It reads that output from the lines the Nokia stubs print.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The record the settings and bests live in, and the sounds and vibration those settings gate. */
public class SaveDataTest {

    @BeforeClass
    public static void phone() {
        // Launching once provides the emulator's record store and Phone.midlet for every test in
        // the class.
        Phone.freshTitle();
    }

    @Test
    public void savedRecordLoadsBackAndASecondSaveReplacesIt() {
        // A separate store name keeps this record apart from the game's own.
        SaveData data = new SaveData("test.save");
        data.resetDefaults();
        data.setBestStage(3);
        assertEquals(0, data.save());
        data.setSoundOn(false);
        data.setAutoShot(true);
        data.setHighScore(1200);
        // The second save replaces the first record: the read shows the later flags, and the best
        // stage set before the first save.
        assertEquals(0, data.save());

        SaveData read = new SaveData("test.save");
        assertEquals(0, read.load());
        assertFalse(read.isSoundOn());
        assertTrue(read.isVibration());
        assertTrue(read.isAutoShot());
        assertEquals(3, read.getBestStage());
        assertEquals(1200, read.getHighScore());
    }

    @Test
    public void missingStoreFailsToLoad() {
        // Loading a store that does not exist returns 2, not 0.
        assertEquals(2, new SaveData("no.such.store").load());
    }

    @Test
    public void tunesFollowTheSoundSettingAndVibrationItsOwn() {
        KikiKaikai game = Phone.midlet;
        SoundPlayer player = SoundPlayer.getInstance(game);
        game.setSoundOn(false);
        game.setVibration(true);
        String out = Phone.printed(player::playGameOverMelody);
        assertFalse(out, out.contains("Sound:"));
        // Vibration is gated on its own: with sound off, no tune line is printed, but the
        // vibration line still is.
        assertTrue(out, out.contains("DeviceControl: vibration at level 50 for 100 ms"));

        game.setSoundOn(true);
        game.setVibration(false);
        out = Phone.printed(player::playGameOverMelody);
        assertTrue(out, out.contains("Sound: playing a tune of 54 bytes, loops 1"));
        assertFalse(out, out.contains("DeviceControl"));
    }
}
