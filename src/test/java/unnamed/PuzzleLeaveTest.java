/*
 * Checks the ways out of the main menu. SOFT_RIGHT opens the exit question, where item 43 answers
 * no. The more-games item 175 shows only while moreGamesUrl is set, and a link the phone refuses
 * to open brings up the link error menu on the same canvas. A dynamic proxy around the
 * MicroEmulator catches that request.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.SOFT_RIGHT;
import static unnamed.Emulator.current;
import static unnamed.Emulator.press;
import static unnamed.PuzzleUser.choose;
import static unnamed.PuzzleUser.items;
import static unnamed.PuzzleUser.toMainMenu;
import static unnamed.PuzzleUser.waitForMenu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Leaving the game: exit's no, and more games (only with a link), whose failed link shows the link error. */
@RunWith(EmulatorRunner.class)
public class PuzzleLeaveTest {
    static final String MIDLET = "unnamed.PuzzleMidlet";

    @Test
    public void exitNoReturnsAndMoreGamesOpensTheDescriptorsLinkOrShowsTheLinkError() throws Exception {
        toMainMenu();
        // Item 175, the more-games entry, comes last while a link is set.
        assertArrayEquals(new int[] {29, 33, 34, 31, 30, 175}, items());
        press(SOFT_RIGHT);
        waitForMenu(5);
        // without a link in the descriptor there is no more-games item
        String link = GameState.moreGamesUrl;
        // With the link nulled, answering no reopens the main menu without 175; the link is put
        // back afterwards.
        GameState.moreGamesUrl = null;
        choose(43);
        waitForMenu(0);
        assertArrayEquals(new int[] {29, 33, 34, 31, 30}, items());
        GameState.moreGamesUrl = link;
        press(SOFT_RIGHT);
        waitForMenu(5);
        choose(43);
        waitForMenu(0);

        choose(175);
        waitForMenu(6);
        choose(43);
        waitForMenu(0);

        // the phone cannot open the link
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        final String[] requested = new String[1];
        // Every call but platformRequest is forwarded to the real emulator; platformRequest
        // records its URL and throws ConnectionNotFoundException, as a phone unable to open it
        // would.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("platformRequest")) {
                        requested[0] = (String) args[0];
                        throw new ConnectionNotFoundException();
                    }
                    return method.invoke(emulator, args);
                }
            }));
        choose(175);
        waitForMenu(6);
        // In menu 6, item 42 follows the link and its failure opens menu 7 while PuzzleCanvas
        // stays current; item 43 there backed out earlier without a request.
        choose(42);
        waitForMenu(7);
        assertTrue(current() instanceof PuzzleCanvas);
        assertEquals("http://localhost/", requested[0]);
        press(SOFT_RIGHT);
        waitForMenu(0);
    }
}
