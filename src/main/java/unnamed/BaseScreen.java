/*
 * Base for screens that act as components, command listeners and game listeners. The two listener
 * callbacks and paint do nothing unless overridden, and subclasses must supply getDisplayable and
 * commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

abstract class BaseScreen extends Component implements CommandListener, GameListener {
    public static int defaultColor = -1;
    protected static HelpMenu dialogs;

    public void returnToPrevious(byte reason) {
    }

    public void onEvent(byte event, int param) {
    }

    BaseScreen() {
        dialogs = HelpMenu.getInstance();
        // defaultColor starts at -1, so only the first construction sets it; a non-negative value
        // set earlier is kept.
        if (defaultColor < 0) {
            defaultColor = 16777215;
        }

    }

    public abstract Displayable getDisplayable();

    protected final int getScreenHeight() {
        return super.height;
    }

    public void paint(Graphics graphics) {
    }

    public abstract void commandAction(Command command, Displayable displayable);
}
