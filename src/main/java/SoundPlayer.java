/*
 * Wraps one Nokia Sound object shared by all game sounds, plus vibration through DeviceControl.
 * Each play method reloads that object with one of the embedded melody byte arrays via init. It
 * then starts it through playIfEnabled, which checks the game's sound setting at that moment. A
 * single instance is created lazily by getInstance and keeps the game reference from its first
 * call.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

public class SoundPlayer implements SoundListener {

    private Sound sound = null;
    private KikiKaikai game;

    private SoundPlayer(KikiKaikai g) {
        // Created once; every melody later reuses this object through init instead of allocating a
        // new Sound.
        sound = new Sound(0, 1L);
        game = g;
    }

    public static SoundPlayer instance = null;

    /**
     * Later calls return the existing instance and ignore their argument, so a different game
     * passed after the first call is not used.
     */
    public static final SoundPlayer getInstance(KikiKaikai g) {
        if (instance == null) {
            instance = new SoundPlayer(g);
        }
        return instance;
    }

    /**
     * Playback state changes are ignored; nothing here reacts when a tune finishes.
     */
    public final void soundStateChanged(Sound sound, int event) {
    }

    public final void stopSound() {
        if (sound != null) {
            sound.stop();
        }
    }

    /**
     * Unlike playStartSound, stops the current tune before reloading the start melody.
     */
    public final void restartStartSound() {
        sound.stop();
        sound.init(startMelody, 1);
        playIfEnabled(0);
    }

    /**
     * Only when vibration is enabled: stops any running vibration, then starts one at level 50 for
     * 100 ms. Any exception from the device calls is swallowed, so callers never see a vibration
     * failure.
     */
    public final void vibrate() {
        try {
            if (game.isVibration()) {
                DeviceControl.stopVibra();
                DeviceControl.startVibra(50, 100L);
            }
        } catch (Exception e) {
        }
    }

    public final void playStartSound() {
        sound.init(startMelody, 1);
        playIfEnabled(0);
    }

    /**
     * Stops the current tune first so the hit melody replaces it at once. The start and attack
     * tunes pass a loop argument of 0; the hit, clear, game over and ending tunes pass 1.
     */
    public final void playHitMelody() {
        sound.stop();
        sound.init(hitMelody, 1);
        playIfEnabled(1);
    }

    public final void playStageClearMelody() {
        sound.stop();
        sound.init(stageClearMelody, 1);
        playIfEnabled(1);
    }

    public final void playAttackMelody() {
        sound.stop();
        sound.init(attackMelody, 1);
        playIfEnabled(0);
    }

    public final void playGameOverMelody() {
        sound.stop();
        sound.init(gameOverMelody, 1);
        playIfEnabled(1);
        // Vibration follows the game over tune and depends only on the vibration flag, not on the
        // sound setting.
        vibrate();
    }

    // Plays the loaded tune only when sound is switched on.
    private void playIfEnabled(int loops) {
        // When sound is off the melody is still loaded but not played, so turning sound on later
        // starts nothing until the next play call.
        if (game.isSoundOn()) {
            sound.play(loops);
        }
    }

    public final void stopPlayback() {
        sound.stop();
    }

    /**
     * Loads the ending melody without stopping first, like playStartSound.
     */
    public final void playEndingMelody() {
        sound.init(endingMelody, 1);
        playIfEnabled(1);
    }

    private static final byte[] startMelody = { 2, 74, 58, 93, -75, -123, -91,
            -71, -119, -99, -76, 8, 4, 125, 30, -53, -86, 39, 2, 12, 33, 2,
            -52, 38, -126, 44, 73, -87, -88, -116, -46, 106, 102, 24, 106, 4,
            24, 66, 10, 34, -60, -102, 65, -122, 22, -103, -119, -106, -103,
            54, 40, -76, 8, 64, -76, 8, 64, -60, 8, 64, -60, 8, 64, -76, 8, 64,
            -76, 8, 64, -100, 8, 64, -100, 8, 64, -76, 8, 64, -76, 8, 64, -60,
            8, 64, -60, 8, 64, -76, 8, 64, -76, 8, 64, -100, 8, 64, -100, 8,
            64, 0, 2, 66, -128, 0 };

    private static final byte[] gameOverMelody = { 2, 74, 58, 97, -99, -123, -75, -107,
            -67, -39, -107, -56, 12, 0, 7, 30, -62, 12, 0, -126, -35, 57, 2,
            16, 57, 2, 16, 0, 8, -100, -127, 8, 26, -127, 8, 26, -127, 8, 28,
            -127, 8, 28, -127, 8, 26, -119, 8, 40, -100, 8, 49, 39, 6, 0 };

    private static final byte[] hitMelody = { 2, 74, 58, 97, -75, -91, -83,
            -67, -111, -67, -35, -72, 4, 0, 41, 22, -62, 16, -70, -93, 20, 33,
            3, 23, 33, 3, 19, 33, 115, 17, 33, 67, 81, 33, 3, 12, 33, 66, 16,
            45, 3, 13, 0 };

    private static final byte[] attackMelody = { 2, 74, 58, 93, -119, -67,
            -51, -51, -119, -99, -76, 8, 2, -47, 30, -53, 100, -24, 66, -105,
            9, -52, -123, -51, 76, -123, 8, 80, -123, -18, -101, -71, 10, 16,
            -95, 11, -36, 53, 2, 16, 39, 66, 20, -74, 78, -124, 41, 112, -43,
            -56, 64, -123, -51, -36, -124, 8, 94, -39, -88, 16, -123, -59, 19,
            -127, 8, 21, -71, 8, 16, -71, 107, -112, -127, 11, -92, -38, 13,
            92, -124, 8, 94, -15, -92, 16, -67, -61, 20, 33, 67, 20, 33, 75,
            106, 39, 114, 16, 33, 114, -105, 33, 2, 23, 39, 2, 16, -72, -109,
            20, 33, 75, 102, 38, 66, -9, 20, 78, 100, 32, 66, -27, 46, 66, 4,
            47, 108, -99, -56, 64, -123, -18, 24, -127, 8, 26, -71, 8, 16, -67,
            -45, 119, 33, 2, 23, -72, 81, 4, -18, 66, 4, 47, 116, -102, 0, 0,
            36, 40, 0 };

    private static final byte[] stageClearMelody = { 2, 74, 58, 97, -51, -107, -91,
            -23, -67, -55, -67, -92, 8, 0, -109, 34, -53, -86, 51, 2, 16, 33,
            67, 112, 33, 115, 48, 33, 2, 20, 47, 2, 23, 51, 2, 16, 33, 67, 112,
            33, 115, 48, 33, 2, 20, 47, 2, 20, 51, 2, 16, 33, 67, 112, 33, 67,
            48, 33, 2, 20, 47, 2, 20, 41, 2, 16, 33, 66, -9, 33, 67, 48, 33, 2,
            20, 55, 2, 20, 51, 2, 16, 33, 67, 119, 33, 67, 48, 33, 2, 20, 47,
            2, 20, 51, 2, 12, 55, 2, 20, 51, 2, 16, 33, 66, -9, 33, 66, -111,
            32, -62, 20, 47, 2, 16, 33, 66, -9, 33, 3, 49, 32, -64, 16, 25, 10,
            16, -95, 10, 0, 0 };

    private static final byte[] endingMelody = { 2, 74, 58, 64, 4, 0, 79, 28,
            -53, -86, 42, -110, 8, 33, 2, 23, 73, -60, 40, -102, -56, 80, -86,
            -56, 92, -62, 8, 32, -125, 14, 36, -62, 10, -108, -126, 10, -84,
            -123, -55, -91, 39, 16, 65, 4, 32, 66, 10, 42, -109, 8, 52, -109,
            -119, 89, 52, 16, -71, 82, -128, 0 };

}
