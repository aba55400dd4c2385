package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The puzzle game's MIDlet: hands itself to GameState, which puts the PuzzleCanvas up and runs it.
 */
public final class PuzzleMidlet extends MIDlet {
    protected void startApp() {
        if (GameState.app == null) {
            GameState.start(this);
        }
    }

    protected void pauseApp() {
        GameState.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
