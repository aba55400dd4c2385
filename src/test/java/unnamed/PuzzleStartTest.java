package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_LEFT;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.await;
import static unnamed.Emulator.current;
import static unnamed.Emulator.press;
import static unnamed.Emulator.pressAction;
import static unnamed.PuzzleUser.awaitSoundPrompt;
import static unnamed.PuzzleUser.field;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The puzzle game from its start to the main menu and out again, with the emulator's keys. */
@RunWith(EmulatorRunner.class)
public class PuzzleStartTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    @Test
    public void loadingThenTheSoundPromptThenTheMainMenuAndExit() throws Exception {
        assertTrue(current() instanceof PuzzleCanvas);
        // the bar fills while the images load, then the sound prompt comes up
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return PuzzleCanvas.loadProgress > 0;
            }
        }));
        awaitSoundPrompt();
        assertTrue(PuzzleCanvas.cacheImgs[160] != null);
        press(SOFT_LEFT);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (field("activeFlags") & 1) != 0;
            }
        }));
        assertEquals(0, field("menuId"));
        // no game yet: new game, options, help, high scores, gallery and the descriptor's more games
        assertEquals(6, field("labelCount"));
        pressAction(Canvas.DOWN);
        assertEquals(1, field("menuSelected"));
        pressAction(Canvas.UP);
        pressAction(Canvas.UP);
        assertEquals(5, field("menuSelected"));
        press(SOFT_RIGHT);
        assertEquals(5, field("menuId"));
        pressAction(Canvas.FIRE);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return !(current() instanceof PuzzleCanvas) && !GameState.active;
            }
        }));
    }
}
