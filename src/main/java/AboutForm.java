/*
 * Displays a fixed text form with one shared back command. Selecting back on this form hands
 * control to the game's closeAbout, and every other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** AboutForm shows the game's version and credits.
 */
public class AboutForm extends Form implements CommandListener {

    private final KikiKaikai game;

    public AboutForm(KikiKaikai g) {
        super("关于游戏");
        game = g;
        append("奇奇怪界1.2.0\n(C) 2003 EXAMPLESOFT\n阿木(demo01)汉化");
        // Back Command
        addCommand(KikiKaikai.BACK_COMMAND);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this && c == KikiKaikai.BACK_COMMAND) {
            game.closeAbout();
        }
    }

}
