package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The puzzle board's rules, through PuzzleCanvas's own board methods (cell = row * 6 + column). */
@RunWith(EmulatorRunner.class)
public class PuzzleBoardTest {
    /** Only keeps the emulator running; the puzzle game's own MIDlet comes later. */
    static final String MIDLET = "com.quatabex.BundleMidlet";

    private final long[] bits = PuzzleCanvas.bitboards;

    @Before
    public void emptyBoard() {
        Arrays.fill(bits, 0L);
        PuzzleCanvas.blockCell = -1;
        GameState.gameType = 1;
    }

    private void paint(int cell, int colour) {
        PuzzleCanvas.setOnly(bits, colour, 1L << cell);
    }

    /** Colours 0..4 with no two neighbours alike, so the board holds no group. */
    private void paintWithoutGroups() {
        for (int cell = 0; cell < 36; cell++) {
            paint(cell, (cell / 6 + 2 * (cell % 6)) % 5);
        }
    }

    private void assertOneColourPerCell() {
        for (int cell = 0; cell < 36; cell++) {
            int colours = 0;
            for (int colour = 0; colour <= PuzzleCanvas.rareColor; colour++) {
                colours += (int) (bits[colour] >>> cell & 1L);
            }
            assertEquals("colours of cell " + cell, 1, colours);
        }
    }

    @Test
    public void aSlideMovesAWholeRowOrColumnOneCellAndWrapsTheEnd() {
        for (int column = 0; column < 6; column++) {
            paint(column, column);
        }
        bits[PuzzleCanvas.lockLayer] = 1L << 5;
        PuzzleCanvas.rotateRow(0, true, bits, false);
        assertEquals(1L << 1, bits[0]);
        assertEquals(1L << 0, bits[5]);
        assertEquals(1L << 0, bits[PuzzleCanvas.lockLayer]);

        emptyBoard();
        for (int row = 0; row < 6; row++) {
            paint(row * 6 + 1, row);
        }
        PuzzleCanvas.rotateColumn(1, false, bits, false);
        assertEquals(1L << 1, bits[1]);
        assertEquals(1L << 31, bits[0]);
    }

    @Test
    public void threeOrMoreTouchingCellsOfOneColourMakeAGroup() {
        paintWithoutGroups();
        paint(0, 6);
        paint(6, 6);
        paint(7, 6);
        paint(20, 7);
        paint(21, 7);
        for (int cell = 30; cell < 34; cell++) {
            paint(cell, 5);
        }
        PuzzleCanvas.findGroups(bits, false);
        assertEquals(2, PuzzleCanvas.groupCount);
        assertEquals(1L << 0 | 1L << 6 | 1L << 7, PuzzleCanvas.groupMasks[0]);
        assertEquals(6, PuzzleCanvas.groupColors[0]);
        assertEquals(0xfL << 30, PuzzleCanvas.groupMasks[1]);
        assertEquals(5, PuzzleCanvas.groupColors[1]);
    }

    @Test
    public void aFillMakesNoGroupOfItsOwnAndLeavesAMove() {
        // the fill is random: some rounds of a full board, then its top three rows cleared and
        // filled again, where nothing falls and every group needs an old cell
        long top = (1L << 18) - 1;
        for (int round = 0; round < 20; round++) {
            emptyBoard();
            assertTrue(PuzzleCanvas.fillCells(bits, -1L, false));
            assertOneColourPerCell();
            PuzzleCanvas.findGroups(bits, false);
            assertEquals(0, PuzzleCanvas.groupCount);
            assertTrue(PuzzleCanvas.findFirstMove(bits));

            long[] old = bits.clone();
            bits[PuzzleCanvas.clearLayer] = top;
            PuzzleCanvas.computeFalls();
            for (int colour = 0; colour <= PuzzleCanvas.rareColor; colour++) {
                bits[colour] &= ~top;
            }
            assertTrue(PuzzleCanvas.fillCells(bits, top, true));
            assertOneColourPerCell();
            for (int colour = 0; colour <= PuzzleCanvas.rareColor; colour++) {
                assertEquals(old[colour] & ~top, bits[colour] & ~top);
            }
            PuzzleCanvas.findGroups(bits, false);
            for (int group = 0; group < PuzzleCanvas.groupCount; group++) {
                assertTrue((PuzzleCanvas.groupMasks[group] & ~top) != 0L);
            }
            assertTrue(PuzzleCanvas.findFirstMove(bits));
        }
    }

    @Test
    public void theFallTableCountsTheClearedCellsUnderEachGem() {
        bits[PuzzleCanvas.clearLayer] = 1L << 18 | 1L << 24 | 1L << 31;
        PuzzleCanvas.computeFalls();
        int[] fall = PuzzleCanvas.fallTable;
        // column 0, rows 3 and 4 cleared: rows 0..2 fall two cells, row 5 stays
        assertEquals(2, fall[0]);
        assertEquals(2, fall[12]);
        assertEquals(0, fall[30]);
        // a cleared cell holds -(cleared cells from it down << 16 | cleared cells in its column)
        assertEquals(-(2 << 16 | 2), fall[18]);
        assertEquals(-(1 << 16 | 2), fall[24]);
        // column 1, row 5 cleared: everything above falls one cell
        assertEquals(1, fall[1]);
        assertEquals(1, fall[25]);
        assertEquals(-(1 << 16 | 1), fall[31]);
        assertEquals(0, fall[2]);
    }
}
