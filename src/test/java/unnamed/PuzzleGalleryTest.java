package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The gallery lists the items that play unlocked first, and they stay unlocked after a restart; its arrows show the press. */
@RunWith(EmulatorRunner.class)
public class PuzzleGalleryTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    private static int[] openGallery() throws Exception {
        choose(30);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.screenId == 4;
            }
        }));
        return ((int[]) get(PuzzleCanvas.instance, "galleryOrder")).clone();
    }

    @Test
    public void unlockedItemsComeFirstAndStayUnlockedAfterARestart() throws Exception {
        toMainMenu();
        PuzzleCanvas.unlockItem(5);
        PuzzleCanvas.unlockItem(2);
        int[] order = openGallery();
        assertArrayEquals(new int[] {2, 5, 0, 1, 3, 4, 6}, Arrays.copyOf(order, 7));

        // Right draws the right arrow pressed (image 159, in its placeholder colour) for a frame
        int right = ((Canvas) Emulator.current()).getKeyCode(Canvas.RIGHT);
        Emulator.display().keyPressed(right);
        Emulator.display().keyReleased(right);
        boolean pressedDrawn = false;
        for (long end = System.currentTimeMillis() + 2000; !pressedDrawn && System.currentTimeMillis() < end; ) {
            pressedDrawn = (Emulator.screen()[60 * 240 + 200] & 0xffffff) == 0xb156d8;
        }
        assertTrue(pressedDrawn);
        press(SOFT_RIGHT);
        waitForMenu(0);

        // a restart starts with nothing unlocked and reads the record
        Arrays.fill(PuzzleCanvas.itemUnlocked, false);
        GameState.loadSettings();
        assertArrayEquals(order, openGallery());
    }
}
