package unnamed;

import com.quatabex.BundleMidlet;

/**
 * Sets up the MainCanvas for the MIDlet, lets the subclass register and connect its scenes, and
 * passes the MIDlet's lifecycle on to the canvas.
 */
abstract class AppBase {
    /** A locale such as "de" that replaces microedition.locale when set. */
    public static String localeOverride;
    protected MainCanvas scenes;

    AppBase(BundleMidlet midlet) {
        this.scenes = MainCanvas.getInstance();
        this.scenes.init(midlet);
        this.createScenes();
        this.connectScenes();
    }

    protected abstract void createScenes();

    protected abstract void connectScenes();

    public final void activate(boolean first) {
        this.scenes.activate(first, true);
    }

    public final void pauseGame() {
        this.scenes.pauseGame();
    }
}
