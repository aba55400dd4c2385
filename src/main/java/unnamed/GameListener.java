package unnamed;

/**
 * Told by HelpMenu which command closed its dialog: 1 help, 2 ok, 3 no or back, 4 cancel.
 */
interface GameListener {
    void returnToPrevious(byte result);
}
