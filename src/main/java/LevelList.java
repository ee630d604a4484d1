import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** LevelList is a user interface for the player to select which level or stage
 * to play, listing the stages up to the last one reached.
 */
public class LevelList extends List implements CommandListener {

    private KikiKaikai game;
    private int stageCount;

    /**
     * Adds one entry per reached stage, shown from 1. getBestStage, the best stage reached, must be
     * at least 1, because setSelectedIndex(-1) throws.
     */
    public LevelList(KikiKaikai g) {
        super("自由选关",List.IMPLICIT);
        game = g;
        stageCount = game.getBestStage();
        for (int i = 1; i <= stageCount; i++) {
            append("关卡" + i, null);
        }
        setSelectedIndex(stageCount - 1, true);
        addCommand(KikiKaikai.START_COMMAND);
        addCommand(KikiKaikai.BACK_COMMAND);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == KikiKaikai.BACK_COMMAND) {
                game.closeLevelList();
            } else {
                int i = getSelectedIndex();
                // List indexes start at 0 and stages at 1, so index 2 starts stage 3.
                game.startStage(i + 1);
                // A level has been chosen: ignore any further commands
                // on this list.
                setCommandListener(new NoOpCommandListener(this));
            }
        }
    }

}
