/*
 * Runs a play scene that ends on the first key press and hands control back to scene 2, with a
 * shared pause menu of Resume, Options, Help and Exit. onActivate reloads settings and starts play
 * in state 4. Any input moves to state 7, and update switches to state 8 and resumes scene 2 three
 * seconds later. The pause menu is a static dialog built by initMenu, so initMenu must run before
 * showMenu or getDisplayable. The static flags showingMenu and exitPending decide whether
 * getDisplayable returns the menu and keep the exit to scene 0 from running twice.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

class MenuGameScreen extends BaseScreen
{
	
    private int itemHeight;
    
    private long lastInputTime;
    
    private long lastTickTime;
    
    private Command okCommand;
    
    private Command cancelCommand;
    
    private static GameDialog pauseMenu;
    
    static boolean showingMenu;
    
    private final String[] menuItems = new String[4];
    
    private static boolean exitPending = false;

    /**
     * State 4 is play, 5 to 7 end it while the last message shows, and only 8 is game over.
     */
    protected final boolean isRunning() {
        if (getState() == 4) {
            return true;
        }
        return false;
    }

    protected final boolean isEnding() {
        byte state;
        if ((state = getState()) > 4 && state < 8) {
            return true;
        }
        return false;
    }

    protected final boolean isGameOver() {
        byte state;
        if ((state = getState()) >= 8 && state < 9) {
            return true;
        }
        return false;
    }

    /**
     * Every key, whatever its code, ends play through onAction.
     */
    public final void onInput(byte keyCode) {
        onAction((byte) 2, false);
    }

    public static void showMenu() {
        Component.game.pauseGame();
        showingMenu = true;
        Display.getDisplay(Component.game.getMidlet()).setCurrent(pauseMenu);
    }

    public static void restart() {
        Component.game.changeScene((byte) 0);
    }

    public final Displayable getDisplayable() {
        if (showingMenu) {
            return pauseMenu;
        }
        return Component.game;
    }

    public void initMenu() {
        itemHeight = width / 5;
        okCommand = new Command(" ", Command.OK, 0);
        cancelCommand = new Command(Strings.cancelSoftkey, Command.CANCEL, 1);
        pauseMenu = new GameDialog(2, Strings.pauseTitle);
        pauseMenu.dismiss(true);
        // The item order must match the indices handled in commandAction: 0 resume, 1 options, 2
        // help, 3 exit.
        menuItems[0] = Strings.pauseResume;
        menuItems[1] = Strings.pauseOption;
        menuItems[2] = Strings.pauseHelp;
        menuItems[3] = Strings.pauseExit;
        pauseMenu.setOptions(menuItems, null);
        pauseMenu.setCommandListener(this);
        // This object listens to both the pause menu and the game canvas, so commandAction must
        // check which screen sent the command.
        Component.game.setCommandListener(this);
    }

    /**
     * On gaining focus, settings are reloaded and the state goes to 1. newGame then sets state 4
     * and calls back here with false, which only stamps lastTickTime, so the recursion stops after
     * one level.
     */
    public void onActivate(boolean gainedFocus, long now) {
        if (gainedFocus) {
            Component.game.soundEnabled = Component.game.getOptions().read(MenuHost.soundSetting);
            Component.game.vibrationEnabled = Component.game.getOptions().read(MenuHost.vibrateSetting);
            Component.game.getOptions().read(MenuHost.hintSetting);
            setState((byte) 1);
            showingMenu = false;
            newGame((byte) 0);
        }
        lastTickTime = System.currentTimeMillis();
        super.onActivate(gainedFocus, now);
    }

    public void onIdle(long now) {
        super.onIdle(now);
        // When the canvas is hidden during play, the pause menu is made current. A pending exit is
        // consumed here instead of marking the menu as showing.
        if (isRunning() && MainCanvas.hidden) {
            if (exitPending) {
                exitPending = false;
            } else {
                showingMenu = true;
            }
            Display.getDisplay(Component.game.getMidlet()).setCurrent(pauseMenu);
            try {
                int[] arr = {1};
                System.out.println(arr[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // State 100 leaves for scene 0 only once, because exitPending stops the next idle call
        // from repeating the change.
        if (getState() == 100 && !exitPending) {
            exitPending = true;
            showingMenu = false;
            Component.game.changeScene((byte) 0);
        }
    }

    public void newGame(byte param) {
        setState((byte) 4);
        Component.game.removeCommand(okCommand);
        Component.game.removeCommand(cancelCommand);
        lastInputTime = System.currentTimeMillis();
        onActivate(false, lastInputTime);
    }

    public void onAction(byte action, boolean actionState) {
        lastInputTime = System.currentTimeMillis();
        setState((byte) 7);
    }

    public void paint(Graphics g) {
        if (visible) {
            int h = getScreenHeight();
            g.setClip(0, 0, width, h);
            g.setColor(defaultColor);
            g.fillRect(0, 0, width, h);
        }
    }

    public void update(long now) {
        switch (getState()) {
            case 7:
                // The delay counts from lastInputTime, which onAction sets, so the scene ends 3000
                // ms after the key that ended play. lastInputTime is then reset to now.
                int elapsed = (int) (System.currentTimeMillis() - lastInputTime);
                if (elapsed > 3000) {
                    setState((byte) 8);
                    lastInputTime = now;
                    Component.game.resumeScene((byte) 2, false);
                }
                break;
        }
        // onActivate stamps lastTickTime, so one refresh runs 500 ms after activation. Setting the
        // field to zero then turns off further refreshes.
        if (lastTickTime > 0 && now - lastTickTime > 500) {
            refresh();
            lastTickTime = 0;
        }
    }

    /**
     * Result 2 leaves for scene 0 with the exit marked pending, result 3 reopens the pause menu,
     * and other results do nothing.
     */
    public final void returnToPrevious(byte target) {
        switch (target) {
            case 2:
                exitPending = true;
                showingMenu = false;
                Component.game.changeScene((byte) 0);
                break;
            case 3:
                showMenu();
                return;
        }
    }

    public void handleKey(int keyCode) {
        // Key code -7 opens the pause menu instead of going to the base handler.
        if (keyCode == -7) {
            showMenu();
            return;
        }
        super.handleKey(keyCode);
    }

    public void commandAction(Command command, Displayable screen) {
        // A null command opens the menu and then still runs the highlighted entry below.
        if (command == null) {
            showMenu();
        }
        if (command == null || command == List.SELECT_COMMAND) {
            switch (pauseMenu.getSelectedIndex()) {
                case 0:
                    showingMenu = false;
                    Component.game.resumeScene((byte) 2, false);
                    Display.getDisplay(Component.game.getMidlet()).setCurrent(Component.game);
                    break;
                case 1:
                    Component.game.changeScene((byte) 1);
                    break;
                case 2:
                    // Help and Exit pause the game before showing the topic list or the exit
                    // confirmation, whose answer arrives in returnToPrevious.
                    Component.game.pauseGame();
                    dialogs.showTopics(this);
                    break;
                case 3:
                    Component.game.pauseGame();
                    dialogs.show(this, (byte) 2, Strings.exitTitle, Strings.exitMessage);
                    break;
            }
        }
        // BACK resumes the game just like Resume.
        if (screen == pauseMenu && command.getCommandType() == Command.BACK) {
            showingMenu = false;
            Component.game.resumeScene((byte) 2, false);
            Display.getDisplay(Component.game.getMidlet()).setCurrent(Component.game);
        }
    }
}
