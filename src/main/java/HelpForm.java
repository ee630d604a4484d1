/*
 * Shows a single text form of controls, story and item notes, with one back command that returns
 * through the game's closeHelp.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The Form showing story info and instructions.
 */
public class HelpForm extends Form implements CommandListener {

    private KikiKaikai game = null;

    public HelpForm(KikiKaikai g) {
        super("游戏说明");
        game = g;
        append("--角色控制--\n数字键4, 6,2,8: 左右上下移动\n数字键1,3,7,9: 斜方向移动\n数字键5: 符咒攻击\n数字键0: 幡旗驱赶\n#键: 自动攻击开/关\n\n"
                + "-故事-\n你叫萨约，一个与恶魔对抗并阻止它们作恶的圣洁少女。奇奇怪界的七个神灵已经被恶魔困住了，你必须解救他们！你拥有两种武器：符咒和幡旗，凭借它们来与恶魔们战斗。如果你被恶魔侵袭三次，游戏结束。\n\n--道具--\n各种符咒增强道具被藏在石头亭灯中，摇动你的幡旗，道具就会出现。获得它们将增强你的符咒力量。\n\n---自由选关---\n在 \"自由选关\"界面，你可以任意选择已被完成的关卡进行游戏。");
        // Back Command
        Command cmdCancel = new Command("返回", Command.BACK, 1);
        // This back command is local to the form, so commandAction matches it by label rather than
        // by identity; the text here and in the comparison below must stay identical.
        addCommand(cmdCancel);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        String cmdLabel = c.getLabel();
        if (d == this) {
            if (cmdLabel.equals("返回")) {
                game.closeHelp();
            }
        }
    }

}
