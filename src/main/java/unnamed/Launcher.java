/*
 * Registers the application's three scenes under ids 0, 1 and 2, then shows the best score kept by
 * the menu host scene on the main menu.
 */
package unnamed;

import com.quatabex.BundleMidlet;

public final class Launcher extends AppBase
{
    public Launcher(BundleMidlet midlet) {
        super(midlet);
    }

    protected final void createScenes() {
        super.scenes.registerScene((byte) 0, new MainMenu());
        super.scenes.registerScene((byte) 1, new MenuHost());
        super.scenes.registerScene((byte) 2, new GameScreen2());
    }

    protected final void connectScenes() {
        // The casts rely on createScenes having registered these types under ids 0 and 1.
        MainMenu mainMenu = (MainMenu) super.scenes.getScene((byte) 0);
        MenuHost menuHost = (MenuHost) super.scenes.getScene((byte) 1);
        mainMenu.showScore(menuHost.getBestScore());
    }
}
