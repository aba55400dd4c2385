package unnamed;

/**
 * Shows the progress dialog, reads entry N of a '~'-separated text file and shows it as text.
 */
final class LoadTask extends Thread {
    private HelpMenu menu;
    private GameListener callback;

    LoadTask(HelpMenu menu, GameListener callback) {
        this.menu = menu;
        this.callback = callback;
    }

    public final void run() {
        String title = HelpMenu.getTitle(this.menu);
        this.menu.show(this.callback, (byte) 3, title, Strings.loadingText);
        String text = HelpMenu.getCanvas(this.menu).readTextLine(HelpMenu.getFileName(this.menu), HelpMenu.getHelpIndex(this.menu));
        this.menu.show(this.callback, (byte) 1, title, text);
    }
}
