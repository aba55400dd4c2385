package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.items;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Continue in the main menu, and a game saved when the user leaves it, read back from its record. */
@RunWith(EmulatorRunner.class)
public class PuzzleSaveTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    @Test
    public void continueReturnsToTheRunningGameAndASavedGameIsContinuedFromItsRecord() throws Exception {
        toMainMenu();
        assertEquals(29, items()[0]);
        choose(29);
        waitForMenu(1);
        choose(37);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameState.gameType == 2 && (field("activeFlags") & 1) == 0;
            }
        }));
        long[] board = PuzzleCanvas.bitboards.clone();
        // the left soft key pauses the puzzle: the main menu now starts with Continue
        press(SOFT_LEFT);
        waitForMenu(0);
        assertEquals(32, items()[0]);
        pressAction(Canvas.FIRE);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (field("activeFlags") & 1) == 0;
            }
        }));
        assertEquals(2, GameState.gameType);
        assertEquals(4, GameState.mode);
        assertEquals(1, PuzzleCanvas.gameState);
        assertArrayEquals(board, PuzzleCanvas.bitboards);

        // an arcade game as the play leaves it: level 3, a score, its board, in play (phase 4)
        press(SOFT_LEFT);
        waitForMenu(0);
        GameState.gameType = 1;
        GameState.mode = 4;
        GameState.level = 3;
        GameState.score = 1234;
        GameState.gameSaved = false;
        Arrays.fill(PuzzleCanvas.bitboards, 0L);
        PuzzleCanvas.trySolve(PuzzleCanvas.bitboards, -1L, false);
        board = PuzzleCanvas.bitboards.clone();
        choose(29);
        waitForMenu(1);
        assertTrue(GameState.gameSaved);
        // what a restart leaves: nothing of the game in memory
        GameState.gameType = 0;
        GameState.mode = 0;
        GameState.level = 0;
        GameState.score = 0;
        Arrays.fill(PuzzleCanvas.bitboards, 0L);
        choose(36);
        waitForMenu(2);
        assertArrayEquals(new int[] {40, 41}, items());
        // a new game asks before it overwrites the save; no goes back
        choose(41);
        waitForMenu(8);
        choose(43);
        waitForMenu(2);
        choose(40);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (field("activeFlags") & 1) == 0;
            }
        }));
        assertEquals(1, GameState.gameType);
        assertEquals(4, GameState.mode);
        assertEquals(3, GameState.level);
        assertEquals(1234, GameState.score);
        assertArrayEquals(board, PuzzleCanvas.bitboards);
        assertFalse(GameState.inMenu);
    }
}
