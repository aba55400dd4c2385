package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

/** What the puzzle game's user does in its menus: look at the open menu and pick an item. */
final class PuzzleUser {
    static int field(String name) throws Exception {
        return ((Integer) get(PuzzleCanvas.instance, name)).intValue();
    }

    static boolean menuOpen(int menu) throws Exception {
        return (field("activeFlags") & 1) != 0 && field("menuId") == menu;
    }

    static void waitForMenu(final int menu) throws Exception {
        assertTrue("menu " + menu, await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return menuOpen(menu);
            }
        }));
    }

    static String item(int index) throws Exception {
        return ((String[]) get(PuzzleCanvas.instance, "menuLabels"))[index];
    }

    /** The string indices of the open menu's items, in order. */
    static int[] items() throws Exception {
        int[] labels = new int[field("labelCount")];
        for (int i = 0; i < labels.length; i++) {
            for (int s = 0; s < PuzzleCanvas.strings.length; s++) {
                if (item(i) == PuzzleCanvas.strings[s]) {
                    labels[i] = s;
                }
            }
        }
        return labels;
    }

    /** Waits for the sound prompt with its soft keys bound (a key pressed before that is not taken). */
    static void awaitSoundPrompt() throws Exception {
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.ready && PuzzleCanvas.screenId == 5 && ((int[]) get(PuzzleCanvas.instance, "shownSoftKeys"))[0] >= 0;
            }
        }));
    }

    /** Answers the sound prompt and waits for the main menu. */
    static void toMainMenu() throws Exception {
        awaitSoundPrompt();
        press(SOFT_LEFT);
        waitForMenu(0);
    }

    /** Moves down to the item showing string `label` and presses fire on it. */
    static void choose(int label) throws Exception {
        for (int i = 0; i < field("labelCount") && item(field("menuSelected")) != PuzzleCanvas.strings[label]; i++) {
            pressAction(Canvas.DOWN);
        }
        assertTrue("item " + label, item(field("menuSelected")) == PuzzleCanvas.strings[label]);
        pressAction(Canvas.FIRE);
    }
}
