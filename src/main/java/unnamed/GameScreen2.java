/*
 * Runs the in-game screen: a board, a countdown bar under it, a seven-digit score and a message
 * box or sprite over the board. initMenu lays these out and must come before newGame, which clears
 * the statistics and shows the ready message. While running, update times out messages and drives
 * the board and bar. At game over it hands the score to scene 1 and either restarts the menu or
 * enters state 100, where paint and the key and command handlers show and close a results dialog.
 * The needsRedraw and inherited dirty flags limit what paint redraws each frame.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends MenuGameScreen {
    static final int[] barColors = new int[]{16776960, 14993152, 15962880, 15952384, 16711680};
    private static AlertType warnType = AlertType.WARNING;
    static final AlertType infoType;
    static final AlertType errorType;
    static final AlertType successType;
    static final AlertType notifyType;
    private GemBoard board;
    private CountdownBar bar;
    private String[] lines;
    /**
     * When set, the message is this sprite instead of the text box, and it stays up until the
     * sprite reports finished.
     */
    private AnimatedSprite2 animation;
    private boolean messageVisible;
    private int textWidth;
    /**
     * Number of filled entries in lines, from 0 to 4.
     */
    private int lineCount;
    private long messageStart;
    /**
     * Set by addScore and onShow; paint then repaints the score area and clears it.
     */
    private boolean needsRedraw;
    private Image pauseImage;
    private int score;
    int timeLeft;
    int matches;
    int cascades;
    int longestRun;
    int stages;
    int waves;
    int levels;
    int retries;
    private int topMargin;
    private int boardWidth;
    private int boardHeight;
    private int barY;
    private int scoreWidth;
    private int scoreX;
    private int digitsY;
    private Image digitsImage;
    private Font messageFont;
    private int digitHeight;
    private int lineHeight;
    /**
     * Score multiplier: addScore adds points times level + 1.
     */
    private int level;
    private Image softkeysImage;

    public GameScreen2() {
        MenuGameScreen.showingMenu = false;

        // Exceptions from these loads are ignored, so softkeysImage stays null if its load fails;
        // the second image's result is not kept.
        try {
            this.softkeysImage = MainCanvas.loadImage("softkeys.png", true);
            MainCanvas.loadImage("menu1.png", false);
        } catch (Exception e) {
        }
    }

    final void addScore(int points) {
        // With 10 points at level 2 this adds 10 * 3 = 30.
        this.score += points * (this.level + 1);
        this.needsRedraw = true;
    }

    /**
     * Acts only while isRunning(). Demo games skip the message, the 2000 ms vibration and the
     * sound, but still change to state 2.
     */
    final void timeUp() {
        if (this.isRunning()) {
            if (!Component.game.isPaused()) {
                this.displayMessage(Strings.gameOverMessage, null);
                Component.game.vibrate(2000, false);
                Component.game.playMidi(1, false);
            }

            this.changeState((byte) 2);
        }

    }

    final void hideMessage() {
        this.messageVisible = false;
        // onShow marks the score for repaint and re-shows the board and bar while running or
        // ending, so the area the box covered is drawn again.
        this.onShow();
    }

    final void showAnimation(AnimatedSprite2 sprite) {
        this.displayMessage(null, sprite);
    }

    final void showMessage(String text) {
        this.displayMessage(text, null);
    }

    /**
     * A sprite takes priority over text. Text is cut at newline characters, keeping the widest
     * line's pixel width for the box; empty text leaves zero lines but still shows an empty box.
     * Either way the message becomes visible and its start time is taken for the 2000 ms timeout
     * in update.
     */
    private void displayMessage(String text, AnimatedSprite2 sprite) {
        int start = 0;
        this.textWidth = 0;
        this.lineCount = 0;
        this.animation = null;
        int lineIndex;
        if (sprite != null) {
            this.animation = sprite;
            this.animation.restart();
        } else if (text.length() > 0) {
            // split the text at newlines into at most four lines
            for (lineIndex = 0; lineIndex < 4; ++lineIndex) {
                int lineWidth;
                int newline;
                // indexOf returns -1 when no newline follows, so the rest becomes the last line
                // and the loop ends. For "Ready\nGo": newline 5 gives lines[0] = "Ready" and start
                // 6; the next search fails, lines[1] = "Go" and lineCount is 2. Text after a
                // fourth line is dropped.
                if ((newline = text.indexOf(10, start)) > 0) {
                    this.lines[lineIndex] = text.substring(start, newline);
                } else {
                    this.lines[lineIndex] = text.substring(start);
                }

                if ((lineWidth = this.messageFont.stringWidth(this.lines[lineIndex])) > this.textWidth) {
                    this.textWidth = lineWidth;
                }

                start = newline + 1;
                ++this.lineCount;
                if (newline <= 0) {
                    break;
                }
            }
        }

        this.messageVisible = true;
        this.messageStart = System.currentTimeMillis();
    }

    /**
     * Must run before newGame or displayMessage, which use lines and messageFont. The board is 9 by
     * 10 cells; with 16 px cells it is 144 by 160, centred and 20 px from the top.
     */
    public final void initMenu() {
        super.initMenu();
        this.setBounds(0, 0, this.width, super.getScreenHeight());
        this.lines = new String[4];
        this.digitsImage = MainCanvas.loadImage("sfnt.png", false);
        this.digitHeight = this.digitsImage.getHeight();
        // The digit image is a strip of ten equal-width glyphs for 0 to 9, so the score area is
        // seven glyphs wide; a 70 px strip gives 7 px per digit and 49 px in all.
        this.scoreWidth = "0000000".length() * (this.digitsImage.getWidth() / 10);
        this.messageFont = MainCanvas.boldFont;
        this.lineHeight = this.messageFont.getHeight();
        int iCellSize = GemSprite.init();
        this.boardWidth = iCellSize * 9;
        this.boardHeight = iCellSize * 10;
        // On a 176 px wide screen with 16 px cells this is (176 - 144) / 2 = 16.
        int iX = (this.width - this.boardWidth) / 2;
        this.topMargin = 20;
        // The bar runs from x 2 with width iRight, ending at iRight + 2, and the score starts one
        // pixel after it. With width 176 and scoreWidth 49, iRight is 122 and scoreX is 125.
        int iRight = this.width - this.scoreWidth - 5;
        this.scoreX = iRight + 2 + 1;
        int iScoreY = this.topMargin + this.boardHeight;
        // The score row is at least 7 px tall so the 5 px bar fits even when the digits are
        // shorter.
        int iScoreH = Math.max(this.digitHeight, 7);
        // This is half the free space under the board, so the score row is centred vertically. For
        // height 208, board bottom 180 and 8 px digits: (208-180-8)/2 = 10, giving digitsY 190 and
        // barY 191.
        int iPauseH = (this.height - iScoreY - iScoreH) / 2;
        this.digitsY = iScoreY + iPauseH + (iScoreH - this.digitHeight) / 2;
        this.barY = iScoreY + iPauseH + (iScoreH - 5) / 2;
        // The bar must exist before the board, which receives it.
        this.bar = new CountdownBar(this);
        this.bar.setBounds(2, this.barY, iRight, 5);
        this.bar.initMenu();
        // The board gets this screen and the bar, and is placed at the top margin with the size
        // computed above.
        this.board = new GemBoard(this, this.bar, iCellSize);
        this.board.setBounds(iX, this.topMargin, this.boardWidth, this.boardHeight);
        this.board.initMenu();
        // Only the pause image is kept in a field; these two results are not stored here.
        MainCanvas.loadImage("help.png", true);
        MainCanvas.loadImage("exit.png", true);
        this.pauseImage = MainCanvas.loadImage("pause.png", false);
    }

    public final void newGame(byte reason) {
        // All counters, the board and the bar are reset, then the ready message is queued before
        // the superclass starts the game; lines must already exist from initMenu.
        this.score = 0;
        this.matches = 0;
        this.timeLeft = 0;
        this.cascades = 0;
        this.longestRun = 0;
        this.stages = 0;
        this.waves = 0;
        this.levels = 0;
        this.retries = 0;
        this.board.reset();
        this.bar.reset();
        this.displayMessage(Strings.readyMessage, null);
        super.newGame(reason);
    }

    public final void onAction(byte state, boolean flag) {
        super.onAction(state, flag);
    }

    public final void onShow() {
        super.onShow();
        // Only during play or its ending are the board and bar re-shown and the score marked for
        // repaint.
        if (this.isRunning() || this.isEnding()) {
            this.needsRedraw = true;
            this.board.onShow();
            this.bar.onShow();
        }

    }

    public final void paint(Graphics graphics) {
        if (this.dirty) {
            super.paint(graphics);
        }

        // Outside play and its end, only state 100 draws anything: the results dialog.
        if (!this.isRunning() && !this.isEnding()) {
            if (this.getState() == 100) {
                if (this.dirty) {
                    graphics.drawImage(GameDialog.getDialogBackground(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    // Layout entry 0 is the left edge and entry 0 plus entry 2 the right edge; the
                    // title is centred vertically in the space above entry 1, and rows start just
                    // below it.
                    TextRenderer.drawText(MainCanvas.titleFont, graphics, Strings.scoreTitle, GameDialog.getLayout()[0] + 2, (GameDialog.getLayout()[1] - MainCanvas.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    int iX0 = GameDialog.getLayout()[0] + 2;
                    int iX1 = GameDialog.getLayout()[0] + GameDialog.getLayout()[2] - 3;
                    int iY1 = GameDialog.getLayout()[1] + 1;
                    // Each row puts a label at the left edge and its value right-aligned at iX1,
                    // one small-font line lower per row.
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, Strings.scoreText, iX0, iY1, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, String.valueOf(this.score), iX1, iY1, Graphics.TOP | Graphics.RIGHT);
                    iY1 += MainCanvas.smallFont.getHeight();
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, Strings.scoreMatches, iX0, iY1, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, String.valueOf(this.matches), iX1, iY1, Graphics.TOP | Graphics.RIGHT);
                    iY1 += MainCanvas.smallFont.getHeight();
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, Strings.scoreCascades, iX0, iY1, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, String.valueOf(this.cascades), iX1, iY1, Graphics.TOP | Graphics.RIGHT);
                    iY1 += MainCanvas.smallFont.getHeight();
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, Strings.scoreLongest, iX0, iY1, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(MainCanvas.smallFont, graphics, String.valueOf(this.longestRun), iX1, iY1, Graphics.TOP | Graphics.RIGHT);
                    MainCanvas.smallFont.getHeight();
                    // Clears a 15 px strip along the bottom of the screen, then shows part of the
                    // soft-key image in its left 70 px by shifting the image 280 px left under the
                    // clip.
                    graphics.setClip(0, Component.game.screenHeight - 15, Component.game.screenWidth, 15);
                    graphics.setColor(0);
                    graphics.fillRect(0, Component.game.screenHeight - 15, Component.game.screenWidth, 15);
                    graphics.setClip(0, Component.game.screenHeight - 15, 70, 15);
                    graphics.drawImage(this.softkeysImage, -280, Component.game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(Component.game.screenWidth - 70, Component.game.screenHeight - 15, 70, 15);
                }

                // Cleared even when nothing was drawn, so the dialog is drawn once until dirty is
                // set again.
                this.dirty = false;
            }

        } else {
            if (this.dirty) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.width, this.height);
                // The pause image is anchored at the screen's bottom-right corner.
                graphics.drawImage(this.pauseImage, this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
                this.dirty = false;
            }

            if (this.needsRedraw) {
                graphics.setColor(0);
                // The score area is cleared first so a shorter number leaves no old digits behind.
                graphics.fillRect(this.scoreX, this.digitsY, this.scoreWidth, this.digitHeight);
                int digitX = this.scoreX + this.scoreWidth;
                // Digits are taken from the low end: 305 draws 5, then 0, then 3, each one glyph
                // further left. Leading zeros are not drawn, and a score of 0 leaves the area
                // blank.
                int remaining = this.score;
                int digitWidth = this.digitsImage.getWidth() / 10;

                // draw the score digits right to left from the digit strip
                while (remaining > 0) {
                    digitX -= digitWidth;
                    // The glyph for digit d starts at d * digitWidth in the strip.
                    MainCanvas.drawClippedImage(graphics, this.digitsImage, digitX, this.digitsY, digitWidth, this.digitHeight, remaining % 10 * digitWidth, 0);
                    remaining /= 10;
                }

                this.needsRedraw = false;
            }

            // Board, bar and message are painted every frame after the score, so the message sits
            // on top.
            this.board.paint(graphics);
            this.bar.drawBar(graphics);
            if (this.messageVisible) {
                if (this.animation == null) {
                    // The box is 16 px wider than the widest line and 10 px taller than the text,
                    // centred on the screen horizontally and on the board vertically, with a
                    // shadow offset by 4 px drawn first. For textWidth 60, two 14 px lines, screen
                    // width 176 and the default board: 76 by 38 at x 50, y 20 + (160 - 38) / 2 =
                    // 81.
                    int iBoxSizeX = this.textWidth + 16;
                    int iCx;
                    int iBoxX = (iCx = this.width / 2) - iBoxSizeX / 2;
                    int iBoxSizeY = this.lineCount * this.lineHeight + 10;
                    int iBoxY = this.topMargin + (this.boardHeight - iBoxSizeY) / 2;
                    graphics.setColor(0);
                    graphics.fillRect(iBoxX + 4, iBoxY + 4, iBoxSizeX, iBoxSizeY);
                    graphics.setColor(12632256);
                    graphics.fillRect(iBoxX, iBoxY, iBoxSizeX, iBoxSizeY);
                    graphics.setColor(8913032);
                    graphics.drawRect(iBoxX, iBoxY, iBoxSizeX, iBoxSizeY);
                    graphics.setColor(136);
                    // Text starts 6 px below the box top.
                    iBoxY += 6;

                    for (int j = 0; j < this.lineCount; ++j) {
                        TextRenderer.drawText(this.messageFont, graphics, this.lines[j], iCx, iBoxY + j * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    this.animation.paint(graphics);
                }

            }
        }
    }

    /**
     * Message timeouts and board and bar updates run only while isRunning(). A sprite message stays
     * until the sprite reports finished.
     */
    public final void update(long time) {
        super.update(time);
        if (this.isRunning()) {
            if (this.messageVisible) {
                if (this.animation != null) {
                    this.animation.update(time);
                    if (this.animation.isFinished()) {
                        this.hideMessage();
                    }
                } else if (time - this.messageStart > 2000L) {
                    this.hideMessage();
                }
            }

            // The board and bar keep updating while a message is shown.
            this.board.update(time);
            this.bar.update(time);
        } else if (this.isGameOver()) {
            ((MenuHost) Component.game.getScene((byte) 1)).setScore(this.score);
            if (Component.game.isPaused()) {
                MenuGameScreen.restart();
            } else {
                this.setState((byte) 100);
            }
        }

    }

    public final void handleKey(int keyCode) {
        // In state 100 the superclass handler is skipped: -6 restarts, -7 is swallowed, and other
        // key codes reach the board only if isRunning().
        if (this.getState() != 100) {
            super.handleKey(keyCode);
        } else {
            if (keyCode == -6) {
                MenuGameScreen.restart();
                return;
            }

            if (keyCode == -7) {
                return;
            }
        }

        if (this.isRunning()) {
            this.board.handleKey(keyCode);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
        // After the superclass handles it, any command in state 100 closes the results and
        // restarts.
        if (this.getState() == 100) {
            MenuGameScreen.restart();
        }

    }

    public final void onActivate(boolean active, long time) {
        // Activation goes to the superclass first, then the board, then the bar; onIdle below
        // keeps the same order.
        super.onActivate(active, time);
        this.board.onActivate(active, time);
        this.bar.onActivate(active, time);
    }

    public final void onIdle(long time) {
        super.onIdle(time);
        this.board.onIdle(time);
        this.bar.onIdle(time);
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Applies to later addScore calls; points already added are not rescaled.
     */
    public final void setLevel(int newLevel) {
        this.level = newLevel;
    }

    static {
        // Assigned once when the class loads; three of them hold the same type.
        infoType = AlertType.CONFIRMATION;
        errorType = AlertType.ERROR;
        successType = AlertType.CONFIRMATION;
        notifyType = AlertType.CONFIRMATION;
    }
}
