/*
 * Holds the single dialog manager for messages, a loading progress dialog and a help topic list,
 * and reports which command closed a dialog to the listener that opened it. show picks the dialog
 * from the state byte (3 progress, 4 topic list, anything else message) and makes it current.
 * commandAction turns the chosen command into a result code and calls the listener's
 * returnToPrevious. A thread started in the constructor waits until show wakes it for the progress
 * dialog, then advances the progress frame, 0 to 10, every 200 ms. When this object is its own
 * listener, returnToPrevious reopens the topic list, so a help page opened from the list returns
 * there.
 */
package unnamed;

import com.quatabex.BundleMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

final class HelpMenu implements Runnable, CommandListener, GameListener
{
	
    private MainCanvas canvas = MainCanvas.getInstance();
    
    private static HelpMenu instance;
    
    private boolean active;
    
    public byte state;
    
    private Thread thread;
    
    private boolean running;
    
    /**
     * Once set, the progress thread stops waiting and keeps animating until reset clears it.
     */
    private boolean signaled;
    
    private int frame;
    
    private GameListener listener;
    
    /**
     * The listener that opened the topic list, kept so that closing a help page can reopen the
     * list for it.
     */
    private GameListener returnTo;
    
    private GameDialog messageDialog = new GameDialog(this, 0, null);
    
    private GameDialog progressDialog;
    
    private GameDialog topicDialog;
    
    private String[] helpTopics;
    
    private Thread loader;
    
    private String title;
    
    private String fileName;
    
    private int helpIndex;
    
    public Command helpCommand = new Command(" ", Command.OK, 0);
    
    public Command okCommand = new Command(" ", Command.OK, 0);
    
    public Command noCommand = new Command(Strings.noSoftkey, Command.CANCEL, 0);
    
    public Command cancelCommand = new Command(Strings.cancelSoftkey, Command.CANCEL, 0);
    
    public Command backCommand;
    
    public static boolean paused;
    
    private static final String EMPTY = new String();

    private HelpMenu() {
        this.messageDialog.setCommandListener(this);
        this.progressDialog = new GameDialog(this, 1, null);
        this.progressDialog.setCommandListener(this);
        // Topic entries start as string keys from Menu-Help and are replaced in place by their
        // translated text.
        this.helpTopics = this.canvas.getStringArray("Menu-Help");
        for (int i = 0; i < this.helpTopics.length; i++) {
            this.helpTopics[i] = Strings.get(this.helpTopics[i]);
        }
        this.topicDialog = new GameDialog(this, 2, Strings.helpTitle);
        this.topicDialog.setOptions(this.helpTopics, null);
        new Command(" ", Command.OK, 0);
        this.backCommand = new Command(Strings.backSoftkey, Command.BACK, 0);
        this.topicDialog.setCommandListener(this);
        this.running = true;
        this.signaled = false;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public static HelpMenu getInstance() {
        if (instance == null) {
            instance = new HelpMenu();
        }
        return instance;
    }

    public final Displayable getCurrentDisplayable() {
        switch (this.state) {
            case 3:
                return this.progressDialog;
            case 4:
                return this.topicDialog;
        }
        return this.messageDialog;
    }

    public final boolean isShowing() {
        return this.active;
    }

    /**
     * Breaks text into lines no wider than width by scanning to each next space or newline. While
     * the prefix still fits, that separator becomes the break point. When it stops fitting, or a
     * newline or the end is reached, the text up to the last break point is written with a newline
     * and the separator after it is dropped. For example, if only "aa" fits, "aa bb" scans to 2
     * and fits, then reaches the end at 5 and is too wide, so "aa" is written and "bb" restarts,
     * giving "aa\nbb\n". Every line ends with a newline, and empty text gives an empty string.
     */
    public static String wrapText(String text, Font font, int width) {
        StringBuffer result = new StringBuffer();
        int breakPos = 0;
        int scannerPos = 0;
        while (text.length() > 0) {
            // ch stays a newline when no separator is left, so reaching the end is handled as a
            // forced break that flushes the rest.
            char ch = '\n';
            int textEnd = text.length();
            if (scannerPos != textEnd) {
                int space = text.indexOf(' ', scannerPos);
                int newline = text.indexOf('\n', scannerPos);
                scannerPos = Math.min(space < 0 ? textEnd : space, newline < 0 ? textEnd : newline);
            }
            if (scannerPos != textEnd) {
                ch = text.charAt(scannerPos);
            }
            boolean forced = false;
            if (ch == '\n') {
                forced = true;
                // At a newline the break point moves up to it only if the whole prefix fits.
                // Otherwise the last fitting space is used, and the newline waits for the next
                // pass.
                if (font.substringWidth(text, 0, scannerPos) <= width) {
                    breakPos = scannerPos;
                }
            }
            if (font.substringWidth(text, 0, scannerPos) > width || forced) {
                // A first word wider than the line stays whole on a line of its own.
                if (breakPos == 0) {
                    breakPos = scannerPos;
                }
                result.append(text.substring(0, breakPos));
                result.append('\n');
                // When the break is at the very end there is no separator to skip, so the text
                // becomes empty and the loop ends.
                if (breakPos != textEnd) {
                    text = text.substring(breakPos + 1);
                } else {
                    text = EMPTY;
                }
                breakPos = 0;
                scannerPos = 0;
            } else {
                breakPos = scannerPos;
                scannerPos++;
            }
        }
        return result.toString();
    }

    public final void show(GameListener listener, byte state, String title, String body) {
        try {
            // reset runs first, so an exception anywhere below is swallowed and leaves active
            // false.
            reset();
            this.listener = listener;
            this.state = state;
            String newBody = null;
            if (body != null) {
                // Ensure body begins with newline 
                newBody = "\n" + body;
                if (newBody.indexOf('|') >= 0) {
                    newBody = newBody.replace('|', '\n');
                }
                if (newBody.indexOf('_') >= 0) {
                    newBody = newBody.replace('_', ' ');
                }
            }
            if (this.state == 3) {
                this.progressDialog.setHeading(' ' + title);
                this.progressDialog.setBody(newBody);
                this.progressDialog.setProgress(0);
                // Setting the flag and notifying under the same lock the thread waits on starts
                // the progress animation.
                synchronized (this.thread) {
                    this.signaled = true;
                    this.thread.notifyAll();
                }
                BundleMidlet.display.setCurrent(this.progressDialog);
            } else if (this.state == 4) {
                this.returnTo = this.listener;
                BundleMidlet.display.setCurrent(this.topicDialog);
            } else {
                this.messageDialog.setHeading(' ' + title);
                this.messageDialog.setBody(newBody);
                BundleMidlet.display.setCurrent(this.messageDialog);
            }
            this.active = true;
        } catch (Exception e) {

            return;
        }
    }

    public final void showHelp(GameListener callback, String title, String filename, int topicIndex) {
        this.title = title;
        this.fileName = filename;
        this.helpIndex = topicIndex;
        this.loader = new LoadTask(this, callback);
        this.loader.start();
    }

    public final void showMessage(GameListener callback, String message) {
        show(callback, (byte) 0, Strings.errorTitle, message);
    }

    public final void showTopics(GameListener callback) {
        show(callback, (byte) 4, null, null);
    }

    public final void reset() {
        this.active = false;
        this.signaled = false;
        this.frame = 0;
    }

    public final void commandAction(Command command, Displayable displayable) {
        byte result = 0;
        // Choosing a topic opens its help page with this object as callback, so closing that page
        // comes back to returnToPrevious here.
        if (displayable == this.topicDialog && command == this.helpCommand) {
            int index = this.topicDialog.getSelectedIndex();
            showHelp(this, this.helpTopics[index], "help.txt", index);
            return;
        }
        // Result codes passed on: help 1, OK 2, No 3, Cancel 4, Back 3, anything else 0. OK and No
        // also clear the static paused flag.
        if (command == this.helpCommand) {
            result = 1;
        } else if (command == this.okCommand) {
            paused = false;
            result = 2;
        } else if (command == this.noCommand) {
            paused = false;
            result = 3;
        } else if (command == this.cancelCommand) {
            result = 4;
        } else if (command == this.backCommand) {
            result = 3;
        }
        reset();
        this.listener.returnToPrevious(result);
    }

    public final void run() {
        try {
            while (this.running) {
                synchronized (this.thread) {
                    // signaled is checked under the thread's lock, so a wake-up from show cannot
                    // slip in between the test and the wait.
                    if (!this.signaled) {
                        try {
                            this.thread.wait();
                        }
                        catch (Exception e) {}
                    }
                }
                try {
                    Thread.sleep(200L);
                }
                catch (Exception e) {}
                this.frame = (this.frame + 1) % 11;
                this.progressDialog.setProgress(this.frame);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final void returnToPrevious(byte status) {
        showTopics(this.returnTo);
    }

    static String getFileName(HelpMenu menu) {
        return menu.fileName;
    }

    static int getHelpIndex(HelpMenu menu) {
        return menu.helpIndex;
    }

    static MainCanvas getCanvas(HelpMenu menu) {
        return menu.canvas;
    }

    static String getTitle(HelpMenu menu) {
        return menu.title;
    }
}
