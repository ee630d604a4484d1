/*
 * Builds an implicit selection list whose entries come from one of two static arrays on the game,
 * chosen by the mode passed to showMenu, and turns each selection into a game action. The mode is
 * stored so commandAction can tell which array the selected index refers to. Entries that start or
 * resume play replace this list's listener with a no-op one, so later selections on the same list
 * do nothing. The other entries keep it active.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class GameMenu extends List implements CommandListener {
    /**
     * Defaults to 0. Only MODE_CONTINUE selects the continue array and switch; every other value
     * means the main menu.
     */
    private int menuType = 0;
    private KikiKaikai game;

    public GameMenu(KikiKaikai g) {
        super("KikiKaikai",List.IMPLICIT);
        
        game = g;
    }

    // MODE_CONTINUE is the menu with the resume item
    public final void showMenu(int menuType) {
        this.menuType = menuType;
        if (menuType == KikiKaikai.MODE_CONTINUE) {
            int count = KikiKaikai.continueMenuItems.length;
            for (int i = 0; i < count; i++) {
                append(KikiKaikai.continueMenuItems[i], null);
            }
        } else {
            int count = KikiKaikai.mainMenuItems.length;
            for (int i = 0; i < count; i++) {
                append(KikiKaikai.mainMenuItems[i], null);
            }
        }
        // The listener is attached here rather than in the constructor, so commands are handled
        // only after showMenu has filled the list.
        this.addCommand(KikiKaikai.BACK_COMMAND);
        this.setCommandListener(this);
    }

    /**
     * Cases map to positions in continueMenuItems or mainMenuItems. Reordering either array
     * requires matching changes to the cases here.
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == KikiKaikai.BACK_COMMAND) {
                game.showTitle();
            } else {
                // An index that matches no case, such as -1 when nothing is selected, falls
                // through both switches and does nothing.
                int i = getSelectedIndex();

                if (menuType == KikiKaikai.MODE_CONTINUE) {
                    switch (i) {
                    case 0:
                        game.resumeGame();
                        // Prevent from dupilicated keypress
                        this.setCommandListener(new NoOpCommandListener(this));
                        break;
                    case 1:
                        game.startNewGame();
                        // Prevent from dupilicated keypress
                        this.setCommandListener(new NoOpCommandListener(this));
                        break;
                    case 2:
                        game.showLevelList();
                        break;
                    case 3:
                        game.showSettings();
                        break;
                    case 4:
                        game.showHelp();
                        break;
                    case 5:
                        game.showAbout();
                        break;
                    case 6:
                        game.exitGame();
                        break;
                    }
                } else {
                    switch (i) {
                    case 0:
                        game.startNewGame();
                        // Only starting a new game disables the main menu; the level list,
                        // settings, help, about and exit entries leave this listener in place.
                        this.setCommandListener(new NoOpCommandListener(this));
                        break;
                    case 1:
                        game.showLevelList();
                        break;
                    case 2:
                        game.showSettings();
                        break;
                    case 3:
                        game.showHelp();
                        break;
                    case 4:
                        game.showAbout();
                        break;
                    case 5:
                        // 退出游戏
                        game.exitGame();
                        break;
                    }
                }
            }
        }
    }
}
