/*
 * Tests the launch sequence and every entry of the main menu by driving the real MIDlet through
 * Phone, which runs each key and command on the emulator's event thread. Most tests start with
 * freshTitle, so they begin on an empty record store at the title screen. They then wait for each
 * screen by its class before acting on it. Because screens change asynchronously, every step waits
 * for the next displayable instead of assuming it is already current.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The screens around the game: splash, title, main menu and the screens it opens. */
public class MenuTest {

    @Test
    public void startShowsTheSplashForAboutFourSecondsThenTheTitleImages() {
        Phone.freshTitle();
        // The clock starts before launch, so the elapsed time covers the whole splash; the 3500 ms
        // floor leaves slack below the four seconds named in the test.
        long start = System.currentTimeMillis();
        Phone.launch();
        assertTrue(Phone.current() instanceof SplashCanvas);
        TitleCanvas title = Phone.waitFor(TitleCanvas.class);
        assertTrue(System.currentTimeMillis() - start >= 3500);

        // Painting into an off-screen image of the canvas's size lets the test read back pixels
        // without a real screen.
        Image screen = Image.createImage(title.getWidth(), title.getHeight());
        title.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Reads the single pixel at (64, 10); masking with 0xffffff drops the alpha byte so only
        // the RGB value is compared.
        screen.getRGB(pixel, 0, 1, 64, 10, 1, 1);
        assertEquals(0xc81e3c, pixel[0] & 0xffffff);
    }

    @Test
    public void titleLeftSoftKeyOpensTheMenuAndRightSoftKeyExits() {
        TitleCanvas title = Phone.freshTitle();
        // -6 and -7 are the left and right soft keys as the FullCanvas stub delivers them.
        Phone.titleKey(title, -6);
        Phone.waitFor(GameMenu.class);
        Phone.command(Phone.current(), KikiKaikai.BACK_COMMAND);
        Phone.titleKey(Phone.waitFor(TitleCanvas.class), -7);
        // The exit is seen only as the emulator's current MIDlet no longer being the launched
        // instance.
        Phone.until("exit", 5000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }

    @Test
    public void mainMenuListsSixEntriesAndBackReturnsToTheTitle() {
        Phone.titleKey(Phone.freshTitle(), -6);
        GameMenu menu = Phone.waitFor(GameMenu.class);
        assertArrayEquals(new String[] {"开始游戏", "自由选关", "游戏设置", "游戏说明", "关于游戏", "退出游戏"},
                Phone.entries(menu));
        Phone.command(menu, KikiKaikai.BACK_COMMAND);
        Phone.waitFor(TitleCanvas.class);
    }

    @Test
    public void newStoreGivesTheDefaultSettingsAndBestStageOne() {
        Phone.freshTitle();
        KikiKaikai game = Phone.midlet;
        assertTrue(game.isSoundOn());
        assertTrue(game.isVibration());
        assertFalse(game.isAutoShot());
        // A new store starts at best stage 1 and high score 0.
        assertEquals(1, game.getBestStage());
        assertEquals(0, game.getHighScore());
    }

    @Test
    public void freeSelectListsReachedStagesAndStartsTheChosenOne() {
        Phone.freshTitle();
        Phone.menu(1);
        LevelList levels = Phone.waitFor(LevelList.class);
        // With only stage 1 reached, the free-select list holds exactly one entry.
        assertArrayEquals(new String[] {"关卡1"}, Phone.entries(levels));
        Phone.command(levels, KikiKaikai.BACK_COMMAND);
        GameMenu menu = Phone.waitFor(GameMenu.class);

        Phone.select(menu, 1);
        // Three rounds show that stage 1 can be started, paused and reselected repeatedly. Once a
        // game is paused, the menu gains a first entry, so index 2 there is the entry that was
        // index 1 on the title menu.
        for (int run = 0; run < 3; run++) {
            LevelList list = Phone.waitFor(LevelList.class);
            // The 开始 soft key is delivered on the emulator's window thread, not its event thread.
            list.commandAction(KikiKaikai.START_COMMAND, list);
            StageCanvas stage = Phone.waitFor(StageCanvas.class);
            Phone.until("stage 1 in play", 5000, () -> stage.state == 100);
            assertEquals(1, stage.stageInfo[0]);
            Phone.press(stage, -6);
            Phone.release(stage, -6);
            // Index 2 of the menu opened from a paused stage leads back to the level list for the
            // next round.
            Phone.select(Phone.waitFor(GameMenu.class), 2);
        }
    }

    @Test
    public void settingsFlipOnSelectOrChangeAndSurviveARestart() {
        Phone.freshTitle();
        Phone.menu(2);
        SettingsList settings = Phone.waitFor(SettingsList.class);
        assertArrayEquals(new String[] {"音乐:开", "振动:开", "自动攻击:关"}, Phone.entries(settings));
        // The three settings are flipped by three routes: SELECT on entry 0, the change command on
        // entry 1, and SELECT on entry 2.
        Phone.select(settings, 0);
        // Selecting and then issuing the change command run in one event-thread call, so the
        // command sees entry 1 selected.
        Phone.ui(() -> {
            settings.setSelectedIndex(1, true);
            settings.commandAction(KikiKaikai.CHANGE_COMMAND, settings);
        });
        Phone.select(settings, 2);
        assertArrayEquals(new String[] {"音乐:关", "振动:关", "自动攻击:开"}, Phone.entries(settings));
        Phone.command(settings, KikiKaikai.BACK_COMMAND);
        Phone.waitFor(GameMenu.class);

        // Relaunching keeps the record store, so the flipped settings must come back from storage.
        Phone.launch();
        Phone.menu(2);
        assertArrayEquals(new String[] {"音乐:关", "振动:关", "自动攻击:开"},
                Phone.entries(Phone.waitFor(SettingsList.class)));
        assertFalse(Phone.midlet.isSoundOn());
        assertFalse(Phone.midlet.isVibration());
        assertTrue(Phone.midlet.isAutoShot());
    }

    @Test
    public void helpAndAboutShowTheirFormsAndGoBack() {
        Phone.freshTitle();
        Phone.menu(3);
        Form help = Phone.waitFor(HelpForm.class);
        assertEquals("游戏说明", help.getTitle());
        // A newly built back command, not the shared constant, is sent to the help form.
        Phone.command(help, new Command("返回", Command.BACK, 1));
        GameMenu menu = Phone.waitFor(GameMenu.class);

        Phone.select(menu, 4);
        Form about = Phone.waitFor(AboutForm.class);
        assertEquals("关于游戏", about.getTitle());
        Phone.command(about, KikiKaikai.BACK_COMMAND);
        // The about screen returns to the same menu instance it was opened from.
        assertSame(menu, Phone.waitFor(GameMenu.class));
    }

    @Test
    public void exitEntryEndsTheMidlet() {
        Phone.freshTitle();
        Phone.menu(5);
        Phone.until("exit", 5000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
