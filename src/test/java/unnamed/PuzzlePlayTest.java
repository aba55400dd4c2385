package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzlePlayer.awaitPhase;
import static unnamed.PuzzlePlayer.bits;
import static unnamed.PuzzlePlayer.colour;
import static unnamed.PuzzlePlayer.colours;
import static unnamed.PuzzlePlayer.layOut;
import static unnamed.PuzzlePlayer.pick;
import static unnamed.PuzzlePlayer.slide;
import static unnamed.PuzzleUser.field;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Play in arcade mode with the keys: picking lines, slides, locks, clears and their score, hint, pause. */
@RunWith(EmulatorRunner.class)
public class PuzzlePlayTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    /** In play at level 1: the goal is never reached here, so no lock comes up by itself. */
    @Before
    public void inPlay() throws Exception {
        PuzzlePlayer.playArcade();
        PuzzleCanvas.gemsCollected = 0;
    }

    /** Waits for the score that a clear (phase 8) at this cascade level gave. */
    private static int clearedAt(final int cascade) throws Exception {
        final int[] score = new int[1];
        assertTrue("clear at cascade " + cascade, await(new Callable<Boolean>() {
            public Boolean call() {
                score[0] = GameState.score;
                return GameState.gamePhase == 8 && PuzzleCanvas.comboLevel == cascade;
            }
        }));
        return score[0];
    }

    /** The cells the clear in progress (phase 8) empties: a negative fall-table entry. */
    private static long cleared() {
        long cells = 0L;
        for (int cell = 0; cell < 36; cell++) {
            if (PuzzleCanvas.fallTable[cell] < 0) {
                cells |= 1L << cell;
            }
        }
        return cells;
    }

    @Test
    public void theKeysPickARowOrAColumnAndSlideItOneCellRoundUnlessALockHoldsIt() throws Exception {
        // left and right move the picked column, fire switches to a row, up and down move it
        pick(false, 4);
        pick(true, 2);
        assertEquals(-1, PuzzleCanvas.pickedColumn);
        layOut(new int[0]);
        int[] before = colours();
        slide(Canvas.RIGHT);
        int[] after = colours();
        for (int cell = 0; cell < 36; cell++) {
            int shifted = cell / 6 == 2 ? 12 + (cell + 5) % 6 : cell;
            assertEquals("cell " + cell, before[shifted], after[cell]);
        }
        assertEquals(4, GameState.gamePhase);

        pick(false, 4);
        layOut(new int[0]);
        before = colours();
        slide(Canvas.UP);
        after = colours();
        for (int cell = 0; cell < 36; cell++) {
            assertEquals("cell " + cell, before[cell % 6 == 4 ? (cell + 6) % 36 : cell], after[cell]);
        }

        // a lock in cell 16 (row 2, column 4) holds both its lines
        layOut(new int[0]);
        bits[PuzzleCanvas.lockLayer] = 1L << 16;
        before = colours();
        pressAction(Canvas.DOWN);
        pick(true, 2);
        pressAction(Canvas.LEFT);
        Thread.sleep(300);
        assertEquals(4, GameState.gamePhase);
        assertArrayEquals(before, colours());
        pick(true, 3);
        slide(Canvas.LEFT);
        assertEquals(before[18], colour(23));
        bits[PuzzleCanvas.lockLayer] = 0L;
    }

    @Test
    public void aGroupScoresTenAGemTimesItsCascadeAndSeveralGroupsInAMoveAddTwoHundredFifty() throws Exception {
        // row 0 slid left lines up colour 5 in column 0 and colour 6 in column 3
        pick(true, 0);
        layOut(new int[] {1, 5, 6, 5, 12, 5, 4, 6, 9, 6, 15, 6});
        int score = GameState.score;
        pressAction(Canvas.LEFT);
        assertEquals(score + 2 * 3 * 10 + 250, clearedAt(1));
        assertEquals(1L | 1L << 6 | 1L << 12 | 1L << 3 | 1L << 9 | 1L << 15, cleared());
        awaitPhase(4);
        for (int cell = 0; cell < 36; cell++) {
            assertTrue(colour(cell) >= 0);
        }
        // the score shown counts up to the score, the gems fly to the progress bar
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.panelScore - PuzzleCanvas.panelLag == GameState.score && PuzzleCanvas.gemsCollected >= 6;
            }
        }));

        // row 3 slid left clears column 0's rows 3..5; the gems above fall, and the one from
        // cell 12 lines up colour 6 in row 5: a cascade, at twice the points
        pick(true, 3);
        layOut(new int[] {24, 5, 30, 5, 19, 5, 12, 6, 31, 6, 32, 6});
        score = GameState.score;
        pressAction(Canvas.LEFT);
        score += 3 * 10;
        assertEquals(score, clearedAt(1));
        int cascade = clearedAt(2);
        assertEquals(7L << 30, cleared() & 7L << 30);
        assertEquals(score + PuzzleCanvas.bitCountLong(cleared()) * 10 * 2, cascade);
        awaitPhase(4);
        assertEquals(1, PuzzleCanvas.comboLevel);
    }

    @Test
    public void withHintsOnTheHintShowsAMoveThatClears() throws Exception {
        pick(true, 0);
        PuzzlePlayer.layOutOneGroup();
        PuzzleCanvas.hintTick = 0;
        GameState.hintsEnabled = true;
        try {
            PuzzlePlayer.awaitScreen(3);
        } finally {
            GameState.hintsEnabled = false;
        }
        // the gem in cell 1 goes to cell 0: row 0, one cell left
        assertEquals(0, PuzzleCanvas.cursorRow);
        assertEquals(1, PuzzleCanvas.cursorColumn);
        assertEquals(0, PuzzleCanvas.hintCol);
        assertEquals(0, PuzzleCanvas.hintRow);
        int score = GameState.score;
        pressAction(Canvas.LEFT);
        assertEquals(score + 30, clearedAt(1));
        awaitPhase(4);
        assertEquals(1, PuzzleCanvas.screenId);
    }

    @Test
    public void theRightSoftKeyPausesAndContinueGoesOnWithTheSameBoardScoreAndPhase() throws Exception {
        long[] board = bits.clone();
        int score = GameState.score;
        int level = GameState.level;
        press(SOFT_RIGHT);
        waitForMenu(0);
        // continue, new game, options, help, high scores, gallery, more games
        assertEquals(7, field("labelCount"));
        Thread.sleep(300);
        assertEquals(4, GameState.gamePhase);
        assertArrayEquals(board, bits);
        pressAction(Canvas.FIRE);
        awaitPhase(4);
        assertArrayEquals(board, bits);
        assertEquals(score, GameState.score);
        assertEquals(level, GameState.level);
        assertEquals(1, PuzzleCanvas.screenId);
        // play goes on: the pause key is bound again
        press(SOFT_RIGHT);
        waitForMenu(0);
        pressAction(Canvas.FIRE);
        awaitPhase(4);
    }
}
