import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that owns the display and switches screens. Each close method drops the closed screen so
 * it can be collected; closeSplash and closeStage go to the title, the others to the main menu.
 */
public class KikiKaikai extends MIDlet {

    public static final Command BACK_COMMAND;

    public static final Command CHANGE_COMMAND;

    public static final String ABOUT_TITLE = "关于游戏";

    public static final String ABOUT_TEXT = "KikiKaiKai\nVersion 1.2.0\n\n(C) 2003 Example Soft.\nAll Right Reserved.";

    public static final String OPTIONS_LABEL = "Options";

    public static final String EXIT_LABEL = "退出游戏";

    public static final String HIGH_SCORE_LABEL = "High score: ";

    public static final String gameName = "KikiKaikai";

    public static final String[] mainMenuItems;

    public static final String[] continueMenuItems;

    public static final int MODE_NEW = 0;

    public static final int MODE_CONTINUE = 1;

    public static final String SETTINGS_TITLE = "游戏设置";

    public static final String SOUND_ON_LABEL = "Sound on";

    public static final String SOUND_OFF_LABEL = "Sound off";

    public static final String VIBRATION_ON_LABEL = "Vibration on";

    public static final String VIBRATION_OFF_LABEL = "Vibration off";

    public static final String AUTO_SHOT_ON_LABEL = "Auto shot on";

    public static final String AUTO_SHOT_OFF_LABEL = "Auto shot off";

    public static final Command START_COMMAND;

    public static final String FREE_SELECT_LABEL = "自由选关";

    public static final String SCENE_PREFIX = "Scene ";

    private Display display;

    private SplashCanvas splash;

    private GameMenu gameMenu;

    private TitleCanvas title;

    private AboutForm aboutForm;

    private HelpForm helpForm;

    private SettingsList settingsScreen;

    private LevelList levelList;

    private StageCanvas gameCanvas;

    private boolean soundOn;

    private boolean vibrationOn;

    private boolean autoShot;

    private static final SaveData settings = new SaveData("taito.kikai");

    /**
     * The splash is shown before settings load. Any nonzero load result, including a store that
     * does not exist yet, discards the store and falls back to defaults. Those defaults stay in
     * memory only until a setter or save writes them.
     */
    public KikiKaikai() {
        display = Display.getDisplay(this);
        splash = new SplashCanvas(this);
        display.setCurrent(splash);
        splash.startTimer();
        if (settings.load() != 0) {
            settings.deleteStore();
            settings.resetDefaults();
        }
        soundOn = settings.isSoundOn();
        vibrationOn = settings.isVibration();
        autoShot = settings.isAutoShot();
    }

    public final void startNewGame() {
        // The old canvas's sound player is released before the reference is replaced, so the
        // discarded canvas keeps no hold on it.
        if (gameCanvas != null) {
            gameCanvas.releaseSoundPlayer();
        }
        gameCanvas = null;
        gameCanvas = new StageCanvas(this);
        gameCanvas.setSoundOn(soundOn);
        gameCanvas.setVibration(vibrationOn);
        gameCanvas.setAutoShot(autoShot);
        display.setCurrent(gameCanvas);
        gameCanvas.enterStage(1);
        // Dropping the menu makes showGameMenu build a fresh one in MODE_NEW next time.
        gameMenu = null;
    }

    /**
     * Requires a canvas made by startNewGame or startStage. The three flags are reapplied because
     * the settings screen may have changed them while the game was away.
     */
    public final void resumeGame() {
        gameCanvas.setSoundOn(soundOn);
        gameCanvas.setVibration(vibrationOn);
        gameCanvas.setAutoShot(autoShot);
        display.setCurrent(gameCanvas);
        gameCanvas.resumeGame();
        gameMenu = null;
    }

    public final void startStage(int stage) {
        if (gameCanvas != null) {
            gameCanvas.releaseSoundPlayer();
        }
        gameCanvas = null;
        gameCanvas = new StageCanvas(this);
        gameCanvas.setSoundOn(soundOn);
        gameCanvas.setVibration(vibrationOn);
        gameCanvas.setAutoShot(autoShot);
        gameCanvas.enterStage(stage);
        display.setCurrent(gameCanvas);
        levelList = null;
        // Dropped as in startNewGame, so a resume menu kept from a pause never offers an ended game.
        gameMenu = null;
    }

    public final void closeLevelList() {
        display.setCurrent(gameMenu);
        levelList = null;
    }

    public final void closeAbout() {
        display.setCurrent(gameMenu);
        aboutForm = null;
    }

    /**
     * Meant to run once after the splash. splash is nulled here, so a second call would fail on
     * the null reference.
     */
    public final void closeSplash() {
        title = new TitleCanvas(this);
        display.setCurrent(title);
        splash.releaseSplashImage();
        splash = null;
    }

    /**
     * Requires a non-null title, set by closeSplash, showTitle or closeStage; it is released
     * after the switch. An existing menu is reused and keeps the mode it was built in.
     */
    public final void showGameMenu() {
        if (gameMenu == null) {
            gameMenu = new GameMenu(this);
            gameMenu.showMenu(MODE_NEW);
        }
        display.setCurrent(gameMenu);
        title.releaseLogoImage();
        title = null;
    }

    protected final void startApp() {
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void showTitle() {
        title = new TitleCanvas(this);
        display.setCurrent(title);
    }

    public final int getHighScore() {
        return settings.getHighScore();
    }

    /**
     * The score must fit in six characters, for example 0 to 999999, or the stored record's fixed
     * fields shift.
     */
    public final void setHighScore(int score) {
        settings.setHighScore(score);
        settings.save();
    }

    public final void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void showAbout() {
        aboutForm = new AboutForm(this);
        display.setCurrent(aboutForm);
    }

    public final void showHelp() {
        helpForm = new HelpForm(this);
        display.setCurrent(helpForm);
    }

    public final void closeHelp() {
        display.setCurrent(gameMenu);
        helpForm = null;
    }

    public final void showSettings() {
        settingsScreen = new SettingsList(this);
        display.setCurrent(settingsScreen);
    }

    /**
     * Each setter rewrites the whole record at once, so the change survives exit without a
     * separate save.
     */
    public final void setSoundOn(boolean enabled) {
        soundOn = enabled;
        settings.setSoundOn(soundOn);
        settings.save();
    }

    public final boolean isSoundOn() {
        return soundOn;
    }

    public final void setAutoShot(boolean enabled) {
        autoShot = enabled;
        settings.setAutoShot(autoShot);
        settings.save();
    }

    public final boolean isAutoShot() {
        return autoShot;
    }

    public final void setVibration(boolean enabled) {
        vibrationOn = enabled;
        settings.setVibration(vibrationOn);
        settings.save();
    }

    public final boolean isVibration() {
        return vibrationOn;
    }

    public final void closeSettings() {
        display.setCurrent(gameMenu);
        settingsScreen = null;
    }

    public final void showLevelList() {
        levelList = new LevelList(this);
        display.setCurrent(levelList);
    }

    public final int getBestStage() {
        return settings.getBestStage();
    }

    public final void setBestStage(int stage) {
        settings.setBestStage(stage);
        settings.save();
    }

    public final void closeStage() {
        if (gameCanvas != null) {
            gameCanvas.releaseSoundPlayer();
        }
        gameCanvas = null;
        title = new TitleCanvas(this);
        display.setCurrent(title);
    }

    /**
     * Always builds a new menu, replacing any MODE_NEW one.
     */
    public final void showContinueMenu() {
        gameMenu = new GameMenu(this);
        gameMenu.showMenu(MODE_CONTINUE);
        display.setCurrent(gameMenu);
    }

    static {
        BACK_COMMAND = new Command("返回", Command.BACK, 0);
        CHANGE_COMMAND = new Command("更改", Command.OK, 0);
        mainMenuItems = new String[] {
            "开始游戏",
            "自由选关",
            "游戏设置",
            "游戏说明",
            "关于游戏",
            EXIT_LABEL
        };
        // Same entries as mainMenuItems with a leading continue entry, so item indices differ by
        // one between the two lists.
        continueMenuItems = new String[] {
            "继续游戏",
            "开始游戏",
            "自由选关",
            "游戏设置",
            "游戏说明",
            "关于游戏",
            EXIT_LABEL
        };
        START_COMMAND = new Command("开始", Command.OK, 0);
    }
}
