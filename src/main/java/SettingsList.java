/*
 * Presents three toggle rows, for music, vibration and auto attack, each labelled from the game's
 * current flag. Selecting a row flips that flag in the game and rewrites the row's label to match,
 * while back hands control to closeSettings. Row positions 0, 1 and 2 are fixed by the constructor
 * and must match the switch cases.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SettingsList extends List implements CommandListener {
    private final KikiKaikai game;

    public SettingsList(KikiKaikai g) {
        super("游戏设置",List.IMPLICIT);
        game = g;
        // Inserting at 0, 1 and 2 in this order on an empty list appends each row, so each one
        // lands at the index its case expects.
        if (game.isSoundOn()) {
            insert(0, "音乐:开", null);
        } else {
            insert(0, "音乐:关", null);
        }
        if (game.isVibration()) {
            insert(1, "振动:开", null);
        } else {
            insert(1, "振动:关", null);
        }
        if (game.isAutoShot()) {
            insert(2, "自动攻击:开", null);
        } else {
            insert(2, "自动攻击:关", null);
        }
        addCommand(KikiKaikai.CHANGE_COMMAND);
        addCommand(KikiKaikai.BACK_COMMAND);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == KikiKaikai.BACK_COMMAND) {
                game.closeSettings();
            } else {
                int i = getSelectedIndex();
                switch (i) {
                case 0:
                    delete(0);
                    // The old flag is read before it is written, so the new label shows the
                    // flipped value: sound on gives the off label and then setSoundOn(false).
                    if (game.isSoundOn()) {
                        insert(0, "音乐:关", null);
                        game.setSoundOn(false);
                    } else {
                        insert(0, "音乐:开", null);
                        game.setSoundOn(true);
                    }
                    // Re-selects the rewritten row so the cursor stays on the setting just
                    // changed.
                    setSelectedIndex(0, true);
                    break;

                case 1:
                    delete(1);
                    if (game.isVibration()) {
                        insert(1, "振动:关", null);
                        game.setVibration(false);
                    } else {
                        insert(1, "振动:开", null);
                        game.setVibration(true);
                    }
                    setSelectedIndex(1, true);
                    break;

                case 2:
                    delete(2);
                    if (game.isAutoShot()) {
                        insert(2, "自动攻击:关", null);
                        game.setAutoShot(false);
                    } else {
                        insert(2, "自动攻击:开", null);
                        game.setAutoShot(true);
                    }
                    setSelectedIndex(2, true);
                    break;
                }
            }
        }
    }
}
