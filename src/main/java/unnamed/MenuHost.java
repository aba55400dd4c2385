/*
 * Holds three on/off options and a best score, loading them once in initMenu from record 1 of a
 * record store and rewriting that record in save after an OK, any setScore call or a reset. The
 * record is the three booleans in settings order followed by the int score, so initMenu and save
 * must keep that order and count in step. onActivate refills the dialog from settings on each
 * visit, and commandAction copies the check boxes back only on OK.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Scene 1: the options dialog with its check boxes. It keeps the options and the best score in a
 * record store.
 */
final class MenuHost extends BaseScreen {
    /**
     * Indices into settings and into the dialog's check boxes; read takes one of these.
     */
    static final int hintSetting = 0;
    static final int soundSetting = 1;
    static final int vibrateSetting = 2;
    private static final String STORE_NAME = "gems";
    Command okCommand;
    Command cancelCommand;
    private GameDialog dialog;
    /**
     * Defaults used until a stored record is read over them.
     */
    private final boolean[] settings = new boolean[]{true, true, true};
    private int bestScore;

    public final void initMenu() {
        this.okCommand = new Command(" ", Command.OK, 0);
        this.cancelCommand = new Command(Strings.cancelSoftkey, Command.CANCEL, 0);
        this.dialog = new GameDialog(this, 3, Strings.optionTitle);
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // With no record yet, the defaults and a best score of 0 stay.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < this.settings.length; ++i) {
                    this.settings[i] = in.readBoolean();
                }
                this.bestScore = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Displayable getDisplayable() {
        return this.dialog;
    }

    /** Each visit shows the stored options, so a cancelled change is gone. */
    public final void onActivate(boolean reset, long now) {
        super.onActivate(reset, now);
        this.dialog.setOptions(new String[]{Strings.optionHint, Strings.optionSound, Strings.optionVibrate}, this.settings);
    }

    final boolean read(int key) {
        return this.settings[key];
    }

    final int getBestScore() {
        return this.bestScore;
    }

    final void setScore(int score) {
        // Saves even when the score is not a new best, so the menu's box is refreshed each time.
        if (score > this.bestScore) {
            this.bestScore = score;
        }
        this.save();
    }

    final void resetScore() {
        this.bestScore = 0;
        this.save();
    }

    /** Writes the options and the best score, then shows the score in the main menu's box. */
    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.settings.length; ++i) {
                out.writeBoolean(this.settings[i]);
            }
            out.writeInt(this.bestScore);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Only record 1 is used; in a new store addRecord gives the first record id 1, which
            // initMenu then reads.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainMenu) game.getScene((byte) 0)).showScore(this.bestScore);
    }

    /** OK keeps the checked options; either command goes back to the pause list or the menu. */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            for (int i = 0; i < this.settings.length; ++i) {
                this.settings[i] = this.dialog.isOptionChecked(i);
            }
            this.save();
        }
        // True when the options were opened from the pause list; then play scene 2 is resumed
        // instead of going to the main menu, scene 0.
        if (MenuGameScreen.showingMenu) {
            game.resumeScene((byte) 2, false);
        } else {
            game.changeScene((byte) 0);
        }
    }
}
