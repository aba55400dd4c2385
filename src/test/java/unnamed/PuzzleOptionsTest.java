/*
 * Walks the options menu (menu 3) with the keys and checks three things: left and right flip
 * music, vibration and hints, those values come back from their record through loadSettings, and
 * the reset item asks before it clears progress. In the reset confirmation (menu 9), string 43
 * leaves the stage marks alone, while string 42 clears the marks and the gallery unlocks in memory
 * and in the record and keeps the options.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.items;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The options menu: values changed with left/right and kept in a record, and reset data. */
@RunWith(EmulatorRunner.class)
public class PuzzleOptionsTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    private static boolean music() throws Exception {
        // Reads the canvas's soundEnabled field by name through Emulator.get, which gives a boxed
        // Boolean here.
        return ((Boolean) get(PuzzleCanvas.instance, "soundEnabled")).booleanValue();
    }

    @Test
    public void optionsChangeWithLeftAndRightSurviveARestartAndResetDataClearsProgress() throws Exception {
        toMainMenu();
        choose(33);
        waitForMenu(3);
        // one language is shipped, so there is no language item
        assertArrayEquals(new int[] {56, 63, 66, 69}, items());
        boolean music = music();
        // Compared with the starting value, so the test holds whatever the record held before.
        pressAction(Canvas.RIGHT);
        assertEquals(!music, music());
        pressAction(Canvas.LEFT);
        assertEquals(music, music());
        pressAction(Canvas.DOWN);
        pressAction(Canvas.RIGHT);
        assertEquals(1, GameState.vibraMode);
        pressAction(Canvas.DOWN);
        pressAction(Canvas.RIGHT);
        assertTrue(GameState.hintsEnabled);

        // a restart reads the options back from their record
        GameState.vibraMode = 0;
        GameState.hintsEnabled = false;
        GameState.loadSettings();
        assertEquals(1, GameState.vibraMode);
        assertTrue(GameState.hintsEnabled);

        // progress: three solved stages and an unlocked gallery item; reset data asks first
        PuzzleCanvas.markWord0 = 7;
        PuzzleCanvas.unlockItem(4);
        choose(69);
        waitForMenu(9);
        choose(43);
        waitForMenu(3);
        // Answering with string 43 left the marks untouched.
        assertEquals(7, PuzzleCanvas.markWord0);
        choose(69);
        waitForMenu(9);
        choose(42);
        waitForMenu(3);
        assertEquals(0, PuzzleCanvas.markWord0);
        assertFalse(PuzzleCanvas.itemUnlocked[4]);
        // Set again in memory, so the cleared values after loadSettings must come from the record.
        PuzzleCanvas.markWord0 = 7;
        PuzzleCanvas.itemUnlocked[4] = true;
        GameState.loadSettings();
        assertEquals(0, PuzzleCanvas.markWord0);
        assertFalse(PuzzleCanvas.itemUnlocked[4]);
        // The reset keeps the vibration option.
        assertEquals(1, GameState.vibraMode);

        press(SOFT_RIGHT);
        waitForMenu(0);
    }
}
