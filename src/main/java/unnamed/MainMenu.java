/*
 * Main menu scene. A GameScreen canvas shows the choices, and a GameDialog form with the demo-over
 * text replaces it while the state is 2. commandAction and handleKeyCode map the selection the
 * same way: entries 0 to 2 set that level on GameScreen2 and switch to scene 2, entry 3 opens
 * scene 1, and entries 4 to 6 open the topics, credits and exit dialogs. Opening a dialog records
 * pendingAction, which returnToPrevious reads to decide between exiting and resetting the score
 * before scene 0 is shown again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MainMenu extends BaseScreen {
    private String body;
    private GameScreen menuCanvas;
    private GameDialog infoForm;
    /**
     * 0 for the reset dialog, 1 for topics, 2 for credits and 3 for exit.
     */
    private byte pendingAction;
    private Command okCommand;
    private Command resetCommand;
    private Command cancelCommand;
    private Command linkCommand;

    /**
     * State 2 selects the demo-over form; every other state selects the menu canvas.
     */
    public final Displayable getDisplayable() {
        switch(this.getState()) {
        case 2:
            return this.infoForm;
        default:
            return this.menuCanvas;
        }
    }

    /**
     * The form's body is the body field with a leading blank line. Each softkey command gets its
     * label from Strings.
     */
    public final void initMenu() {
        this.body = " \n" + this.body;
        this.menuCanvas = new GameScreen(this);
        this.okCommand = new Command(" ", Command.OK, 0);
        this.resetCommand = new Command(Strings.resetSoftkey, Command.SCREEN, 0);
        this.infoForm = new GameDialog(4, Strings.demoOver);
        this.infoForm.setBody(this.body);
        this.linkCommand = new Command(Strings.buySoftkey, Command.SCREEN, 0);
        this.cancelCommand = new Command(Strings.exitSoftkey, Command.CANCEL, 0);
    }

    /**
     * With cause 2, a pending exit ends the app, or sets state 2 when paused; any other pending
     * action resets the score in the options scene. Cause 4 returns to state 0. Every path then
     * shows scene 0 directly.
     */
    public final void returnToPrevious(byte cause) {
        switch(cause) {
        case 2:
            if(this.pendingAction == 3) {
                if(MainCanvas.getInstance().isPaused()) {
                    this.setState((byte)2);
                    MainCanvas.getInstance().setSceneDirect((byte)0);
                    break;
                }

                MainCanvas.getInstance().exit();
                break;
            }

            MainCanvas.getInstance().getOptions().resetScore();
            break;
        case 4:
            this.setState((byte)0);
        }

        MainCanvas.getInstance().setSceneDirect((byte)0);
    }

    public final void commandAction(Command src, Displayable target) {
        // Accepts either the OK command or the list select command coming from the menu canvas.
        if(src == this.okCommand || src == List.SELECT_COMMAND && target == this.menuCanvas) {
            int choice = this.menuCanvas.getSelection();

            switch(choice) {
            case 0:
                break;
            case 1:
            case 2:
                // Entries 1 and 2 do nothing while the canvas reports itself paused.
                if(MainCanvas.getInstance().isPaused()) {
                    return;
                }
                break;
            case 3:
                MainCanvas.getInstance().changeScene((byte)1);
                return;
            case 4:
                // pendingAction records which dialog was opened, so returnToPrevious can tell on
                // return what to do.
                this.pendingAction = 1;
                dialogs.showTopics(this);
                return;
            case 5:
                this.pendingAction = 2;
                dialogs.showHelp(this, Strings.creditsTitle, "credits.txt", (byte)0);
                return;
            case 6:
                this.pendingAction = 3;
                dialogs.show(this, (byte)2, Strings.exitTitle, Strings.exitMessage);
                return;
            default:
                return;
            }

            // Reached only for choices 0 to 2; the cast needs scene 2 to be a GameScreen2.
            GameScreen2 game = (GameScreen2)MainCanvas.getInstance().getScene((byte)2);

            switch(choice) {
            case 0:
                game.setLevel(0);
                break;
            case 1:
                game.setLevel(1);
                break;
            case 2:
                game.setLevel(2);
                break;
            default:
                break;
            }

            MainCanvas.getInstance().changeScene((byte)2);
            // State 2 makes getDisplayable return the demo-over form the next time this scene is
            // shown.
            if(MainCanvas.getInstance().isPaused()) {
                this.setState((byte)2);
            }
        } else if(src == this.resetCommand) {
            this.pendingAction = 0;
            dialogs.show(this, (byte)2, Strings.resetSoftkey, Strings.resetMessage);
        } else if(src == this.linkCommand) {
            // Exits after the platform request whether or not it succeeded.
            try {
                MainCanvas.getInstance().getMidlet().platformRequest((String)null);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            MainCanvas.getInstance().exit();
        } else if(src == this.cancelCommand) {
            MainCanvas.getInstance().exit();
        }
    }

    public final void showScore(int score) {
        this.menuCanvas.setScore(score);
    }

    /**
     * Codes -5 and -6 act as the select keys and use the same mapping as commandAction.
     */
    public final void handleKeyCode(int code) {
        int choice;
        if((code == -5) || (code == -6)) {
            choice = this.menuCanvas.getSelection();
            switch(choice) {
            case 0:
                break;
            case 1:
            case 2:
                if(MainCanvas.getInstance().isPaused()) {
                    return;
                }
                break;
            case 3:
                MainCanvas.getInstance().changeScene((byte)1);
                return;
            case 4:
                this.pendingAction = 1;
                dialogs.showTopics(this);
                return;
            case 5:
                this.pendingAction = 2;
                dialogs.showHelp(this, Strings.creditsTitle, "credits.txt", (byte)0);
                return;
            case 6:
                this.pendingAction = 3;
                dialogs.show(this, (byte)2, Strings.exitTitle, Strings.exitMessage);
                return;
            default:
                return;
            }

            GameScreen2 game = (GameScreen2)MainCanvas.getInstance().getScene((byte)2);

            switch(choice) {
            case 0:
                game.setLevel(0);
                break;
            case 1:
                game.setLevel(1);
                break;
            // Case 2 falls into the default break, which gives the same result as an explicit
            // break.
            case 2:
                game.setLevel(2);
            default:
                break;
            }

            MainCanvas.getInstance().changeScene((byte)2);
            if(MainCanvas.getInstance().isPaused()) {
                this.setState((byte)2);
            }
        }
        // Checked separately from the selection keys. Storing pendingAction 0 means a later
        // returnToPrevious with cause 2 resets the game.
        if(code == -7 && !MainCanvas.getInstance().isPaused()) {
            this.pendingAction = 0;
            dialogs.show(this, (byte)2, Strings.resetSoftkey, Strings.resetMessage);
        }

    }
}
