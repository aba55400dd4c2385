/*
 * Walks the help menu through the emulator: instructions scroll down and back, about shows the
 * version, credits return to the help menu by themselves, and the tutorial starts a game of type 0
 * even after an arcade game is paused. Menus are reached by choosing item ids, and screens by
 * polling screenId and activeFlags.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.items;
import static unnamed.PuzzleUser.menuOpen;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The help menu: instructions scroll, about shows the descriptor's version, credits roll by, the tutorial plays. */
@RunWith(EmulatorRunner.class)
public class PuzzleHelpTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    /**
     * A screen counts as shown only once screenId matches and bit 0 of activeFlags is clear as
     * well.
     */
    private static void waitForScreen(final int screen) throws Exception {
        assertTrue("screen " + screen, await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PuzzleCanvas.screenId == screen && (field("activeFlags") & 1) == 0;
            }
        }));
    }

    @Test
    public void instructionsScrollAboutShowsTheVersionAndCreditsRollBackToTheHelpMenu() throws Exception {
        toMainMenu();
        choose(34);
        waitForMenu(4);
        assertArrayEquals(new int[] {90, 91, 92, 93}, items());

        choose(91);
        waitForScreen(8);
        pressAction(Canvas.DOWN);
        assertTrue(field("wrapScroll") > 0);
        pressAction(Canvas.UP);
        assertEquals(0, field("wrapScroll"));
        press(SOFT_RIGHT);
        waitForMenu(4);

        choose(93);
        waitForScreen(10);
        assertEquals("1.0.0", GameState.versionText);
        press(SOFT_RIGHT);
        waitForMenu(4);

        choose(92);
        waitForScreen(11);
        // Credits need no key: up to 40 polls 500 ms apart, 20 seconds in all, wait for the help
        // menu to reopen.
        boolean back = false;
        for (int i = 0; i < 40 && !back; i++) {
            Thread.sleep(500);
            back = menuOpen(4);
        }
        assertTrue(back);

        // after an arcade game, paused, the tutorial: a game of type 0 (never saved) in play
        press(SOFT_RIGHT);
        waitForMenu(0);
        // Item 29 opens menu 1, where 36 starts a game of type 1; SOFT_LEFT then pauses it to the
        // main menu.
        choose(29);
        waitForMenu(1);
        choose(36);
        assertTrue(await(inPlay(1)));
        press(SOFT_LEFT);
        waitForMenu(0);
        choose(34);
        waitForMenu(4);
        choose(90);
        assertTrue(await(inPlay(0)));
    }

    private static Callable<Boolean> inPlay(final int gameType) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // In play means the given game type, phase 4, and bit 0 of activeFlags clear.
                return GameState.gameType == gameType && GameState.gamePhase == 4 && (field("activeFlags") & 1) == 0;
            }
        };
    }
}
