package unnamed;

/**
 * Base of the scenes, the board, its gems and the countdown bar: bounds, colour, a state byte and
 * the clocks that onIdle and onActivate carry across a pause. game is the one MainCanvas that
 * every scene uses.
 */
abstract class Component {
    static MainCanvas game = MainCanvas.getInstance();
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int color;
    protected boolean dirty;
    protected boolean visible;
    /** Time of the last state change, shifted by the length of each pause. */
    protected long lastUpdate;
    /** Start of the current pause, 0 while running. */
    protected long pauseStart;
    private byte state;

    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.repaint();
    }

    void setDefaultColor(int color) {
        this.color = color;
    }

    public void initMenu() {
    }

    byte getState() {
        return this.state;
    }

    public void setState(byte state) {
        this.state = state;
        this.lastUpdate = System.currentTimeMillis();
    }

    /** Fires onAction with the new state. */
    final void changeState(byte state) {
        this.onAction(state, false);
    }

    public void onAction(byte action, boolean actionState) {
    }

    public void update(long now) {
    }

    public void handleKey(int keyCode) {
    }

    final void repaint() {
        this.dirty = true;
    }

    public void updateFrame() {
        this.dirty = true;
    }

    public void onShow() {
        this.repaint();
    }

    final void refresh() {
        this.onShow();
    }

    /**
     * reset true restarts the clock; false ends a pause that onIdle began, moving lastUpdate on by
     * its length.
     */
    public void onActivate(boolean reset, long now) {
        if (reset) {
            this.lastUpdate = now;
        } else if (this.pauseStart != 0L) {
            this.lastUpdate += now - this.pauseStart;
        }
        this.pauseStart = 0L;
        this.visible = true;
    }

    public void onIdle(long now) {
        if (this.pauseStart == 0L) {
            this.pauseStart = now;
        }
        this.visible = false;
    }
}
