import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** NoOpCommandListener is a {@link CommandListener} that ignores every command.
 * {@link LevelList} switches to it once a level has been chosen, and
 * {@link GameMenu} once a game starts, so that further commands on the
 * list do nothing.
 */
class NoOpCommandListener implements CommandListener {

    /**
     * The list argument is ignored and nothing is stored, so this listener keeps no reference to
     * the list it silences.
     */
    NoOpCommandListener(List list) {
    }

    /**
     * This "NO-OP" implementation of {@link CommandListener#commandAction(Command,Displayable)}
     * method is intentionally EMPTY.
     *
     * @param c the Command 
     * @param d the Displayable
     */
    public final void commandAction(Command c,Displayable d) {
    }

}
