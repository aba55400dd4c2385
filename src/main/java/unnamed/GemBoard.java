package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The gem game's board: a 9 by 10 grid of GemSprites. Swapping two neighbours that line up three
 * or more of a kind in a row or column bursts them; the gems above fall, new ones drop in and any
 * new lines cascade. The board's own state is the phase below.
 */
final class GemBoard extends Component {
    static final int COLUMNS = 9;
    static final int ROWS = 10;
    /** Gems appear one by one; then play. */
    static final byte APPEAR = 0;
    static final byte PLAY = 1;
    static final byte SWAP = 2;
    static final byte BURST = 3;
    static final byte DROP = 4;
    /** No moves left: the gems vanish, then a new board appears. */
    static final byte VANISH = 5;
    static final long SWAP_TIME = 400L;
    static final long BURST_TIME = 1100L;
    static final long HINT_DELAY = 5000L;
    /** Set to the board's top: GemSprite does not draw a falling gem above it. */
    int boardTop;
    private GameScreen2 screen;
    private CountdownBar bar;
    private int cellSize;
    private GemSprite[] gems = new GemSprite[ROWS * COLUMNS];
    /** The kind of gem in each cell, row by row. */
    final byte[] kinds = new byte[ROWS * COLUMNS];
    private final boolean[] marked = new boolean[ROWS * COLUMNS];
    private int cursor;
    private boolean selected;
    private int swapFrom;
    private int swapTo;
    private boolean swapFixed;
    private int cascade;

    GemBoard(GameScreen2 screen, CountdownBar bar, int cellSize) {
        this.screen = screen;
        this.bar = bar;
        this.cellSize = cellSize;
    }

    public final void initMenu() {
        this.boardTop = this.y;
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i] = new GemSprite(this, (byte) (i / COLUMNS), (byte) (i % COLUMNS));
            this.gems[i].setBounds(this.x + i % COLUMNS * this.cellSize, this.y + i / COLUMNS * this.cellSize, this.cellSize, this.cellSize);
            this.gems[i].setDefaultColor(0);
            this.gems[i].setState(Byte.MAX_VALUE, (byte) 0);
        }
    }

    /** A new board for a new game, with the cursor in the middle. */
    final void reset() {
        this.gems[this.cursor].setHeld(false);
        this.cursor = ROWS / 2 * COLUMNS + COLUMNS / 2;
        this.selected = false;
        this.fill();
    }

    /** Random kinds with no line ready made and at least one move, appearing one by one. */
    private void fill() {
        do {
            for (int i = 0; i < this.kinds.length; ++i) {
                this.kinds[i] = -1;
            }
            for (int i = 0; i < this.kinds.length; ++i) {
                do {
                    this.kinds[i] = (byte) game.randomInt(GemSprite.kindCount);
                } while (this.lineAt(i));
            }
        } while (!this.hasMove());
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].setState(this.kinds[i], (byte) 1);
        }
        this.gems[this.cursor].setHeld(true);
        this.setState(APPEAR);
    }

    /** The length of the run of cell i's kind that passes through i in one direction. */
    private int runLength(int i, boolean across) {
        int row = i / COLUMNS;
        int column = i % COLUMNS;
        int length = 1;
        for (int step = -1; step <= 1; step += 2) {
            int r = row;
            int c = column;
            while (true) {
                r += across ? 0 : step;
                c += across ? step : 0;
                if (r < 0 || r >= ROWS || c < 0 || c >= COLUMNS || this.kinds[r * COLUMNS + c] != this.kinds[i]) {
                    break;
                }
                ++length;
            }
        }
        return length;
    }

    private boolean lineAt(int i) {
        return this.runLength(i, true) >= 3 || this.runLength(i, false) >= 3;
    }

    /** Swaps the kinds of two cells and tells whether that lines up three. */
    private boolean trySwap(int a, int b) {
        byte kind = this.kinds[a];
        this.kinds[a] = this.kinds[b];
        this.kinds[b] = kind;
        return this.lineAt(a) || this.lineAt(b);
    }

    /** The first cell whose swap with its right or lower neighbour lines up three, or -1. */
    final int findMove() {
        for (int i = 0; i < this.kinds.length; ++i) {
            for (int next = i + 1; next <= i + COLUMNS; next += COLUMNS - 1) {
                if ((next == i + 1 && next % COLUMNS == 0) || next >= this.kinds.length) {
                    continue;
                }
                boolean line = this.trySwap(i, next);
                this.trySwap(i, next);
                if (line) {
                    return i;
                }
            }
        }
        return -1;
    }

    final boolean hasMove() {
        return this.findMove() >= 0;
    }

    /**
     * Marks every run of three or more and scores it: matches, the longest run, points that grow
     * with the cascade, and time on the bar. Returns the number of runs.
     */
    final int findLines() {
        int runs = 0;
        for (int i = 0; i < this.kinds.length; ++i) {
            this.marked[i] = false;
        }
        for (int pass = 0; pass < 2; ++pass) {
            boolean across = pass == 0;
            for (int i = 0; i < this.kinds.length; ++i) {
                // only the first cell of a run counts it
                int before = across ? (i % COLUMNS == 0 ? -1 : i - 1) : i - COLUMNS;
                if (before >= 0 && this.kinds[before] == this.kinds[i]) {
                    continue;
                }
                int length = this.runLength(i, across);
                if (length >= 3) {
                    for (int k = 0; k < length; ++k) {
                        this.marked[i + k * (across ? 1 : COLUMNS)] = true;
                    }
                    ++runs;
                    ++this.screen.matches;
                    this.screen.longestRun = Math.max(this.screen.longestRun, length);
                    this.screen.addScore(length * 10 * (this.cascade + 1));
                    this.bar.addTime(length);
                }
            }
        }
        return runs;
    }

    private void burst() {
        for (int i = 0; i < this.kinds.length; ++i) {
            if (this.marked[i]) {
                this.gems[i].setState(this.kinds[i], (byte) 6);
            }
        }
        game.playMidi(0, false);
        this.setState(BURST);
    }

    /** The gems above each burst one fall into its place and new gems drop in from the top. */
    final void collapse() {
        for (int column = 0; column < COLUMNS; ++column) {
            int to = ROWS - 1;
            for (int from = ROWS - 1; from >= 0; --from) {
                int i = from * COLUMNS + column;
                if (!this.marked[i]) {
                    this.drop(to, column, this.kinds[i], to - from);
                    --to;
                }
            }
            int fallen = to + 1;
            for (; to >= 0; --to) {
                this.drop(to, column, (byte) game.randomInt(GemSprite.kindCount), fallen);
            }
        }
        this.setState(DROP);
    }

    private void drop(int row, int column, byte kind, int distance) {
        int i = row * COLUMNS + column;
        this.kinds[i] = kind;
        if (distance > 0) {
            this.gems[i].startFall(distance, kind);
        }
    }

    private boolean anyGemIn(byte animState) {
        for (int i = 0; i < this.gems.length; ++i) {
            if (this.gems[i].getState() == animState) {
                return true;
            }
        }
        return false;
    }

    private void play() {
        this.cascade = 0;
        this.bar.startClock();
        this.setState(PLAY);
    }

    /** After a fall: cascade, give a new board when no move is left, or play on. */
    private void settle() {
        if (this.findLines() > 0) {
            ++this.cascade;
            ++this.screen.cascades;
            this.burst();
        } else if (!this.hasMove()) {
            this.screen.showMessage(Strings.noMovesMessage);
            for (int i = 0; i < this.gems.length; ++i) {
                this.gems[i].setState(this.kinds[i], (byte) 8);
            }
            this.setState(VANISH);
        } else {
            this.play();
        }
    }

    public final void update(long now) {
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].updateAnimation(now);
        }
        long elapsed = now - this.lastUpdate;
        switch (this.getState()) {
        case APPEAR:
            if (!this.anyGemIn((byte) 1)) {
                this.play();
            }
            break;
        case PLAY:
            if (elapsed > HINT_DELAY && game.getOptions().read(MenuHost.hintSetting)) {
                this.gems[this.findMove()].setActive(true, true);
                this.setState(PLAY);
            }
            break;
        case SWAP:
            if (elapsed > (this.swapFixed ? SWAP_TIME : SWAP_TIME * 2)) {
                this.gems[this.swapFrom].setState(this.kinds[this.swapFrom], (byte) 2);
                this.gems[this.swapTo].setState(this.kinds[this.swapTo], (byte) 2);
                if (this.swapFixed) {
                    this.findLines();
                    this.burst();
                } else {
                    this.setState(PLAY);
                }
            }
            break;
        case BURST:
            if (elapsed > BURST_TIME) {
                this.collapse();
            }
            break;
        case DROP:
            if (!this.anyGemIn((byte) 5)) {
                this.settle();
            }
            break;
        case VANISH:
            if (!this.anyGemIn((byte) 8)) {
                this.fill();
            }
            break;
        }
    }

    /** Arrows move the cursor; fire picks or drops the gem under it; an arrow then swaps it. */
    public final void handleKey(int keyCode) {
        int action = game.getGameAction(keyCode);
        int row = this.cursor / COLUMNS;
        int column = this.cursor % COLUMNS;
        if (action == Canvas.UP) {
            --row;
        } else if (action == Canvas.DOWN) {
            ++row;
        } else if (action == Canvas.LEFT) {
            --column;
        } else if (action == Canvas.RIGHT) {
            ++column;
        } else if (action == Canvas.FIRE && this.getState() == PLAY) {
            this.selected = !this.selected;
            this.gems[this.cursor].setState(this.kinds[this.cursor], this.selected ? (byte) 3 : (byte) 2);
            return;
        } else {
            return;
        }
        if (row < 0 || row >= ROWS || column < 0 || column >= COLUMNS) {
            return;
        }
        int target = row * COLUMNS + column;
        if (this.selected) {
            this.selected = false;
            this.swapFrom = this.cursor;
            this.swapTo = target;
            this.swapFixed = this.trySwap(this.cursor, target);
            if (!this.swapFixed) {
                this.trySwap(this.cursor, target);
            }
            this.gems[this.cursor].startDrag(this.swapFixed, row, column);
            this.gems[target].startDrag(this.swapFixed, this.cursor / COLUMNS, this.cursor % COLUMNS);
            this.setState(SWAP);
        } else {
            this.gems[this.cursor].setHeld(false);
            this.cursor = target;
            this.gems[this.cursor].setHeld(true);
        }
    }

    public final void paint(Graphics graphics) {
        if (this.getState() == SWAP) {
            // moving gems do not clear their cells, so both cells are cleared here
            this.clearCell(graphics, this.swapFrom);
            this.clearCell(graphics, this.swapTo);
        }
        // top row first, so a falling gem is drawn over the cell that it passes through
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].paintGem(graphics);
        }
    }

    private void clearCell(Graphics graphics, int i) {
        graphics.setColor(0);
        graphics.fillRect(this.gems[i].x, this.gems[i].y, this.cellSize, this.cellSize);
        this.gems[i].repaint();
    }

    public final void onShow() {
        super.onShow();
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].updateFrame();
        }
    }

    public final void onActivate(boolean reset, long now) {
        super.onActivate(reset, now);
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].onActivate(reset, now);
        }
    }

    public final void onIdle(long now) {
        super.onIdle(now);
        for (int i = 0; i < this.gems.length; ++i) {
            this.gems[i].onIdle(now);
        }
    }
}
