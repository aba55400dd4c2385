/*
 * Shows a menu screen with a background image, a movable button cursor, a score box and softkey
 * labels, and turns key presses into cursor moves or commands for its controller. loadImages must
 * run before the constructor, because it sets the shared canvas that select, paint and run read.
 * The constructor selects button 0 and starts a thread that repaints the whole screen at most once
 * a second while the canvas's current scene is 0. Arrow keys move the selection through moveTable,
 * and select repaints only the old and new cursor rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends BaseCanvas implements Runnable 
{
	
    /**
     * Rows are directions (0 up, 1 down, 2 left, 3 right) and columns are the current button, 0 to
     * 6. Each cell is the button to move to, or -1 to stay. From button 0, RIGHT reads row 3,
     * column 0, and moves to button 1.
     */
    private static final int[][] moveTable = {{-1, -1, -1, 0, 3, 2, 5}, {3, 3, 5, 4, -1, 6, -1}, {-1, 0, 1, -1, -1, 3, 4}, {1, 2, -1, 5, 6, -1, -1}};
    
    private static MainCanvas canvas;
    
    private static Image menuImage;
    
    private static Image buttonImage;
    
    private static Image demoImage;
    
    private static Image disabledButtonImage;
    
    private static Image softkeysImage;
    
    private int selection;
    
    private int cursorX;
    
    private int cursorY;
    
    private int cursorWidth;
    
    private int cursorHeight;
    
    private int score;
    
    private MainMenu controller;
    
    private long lastTickTime;

    static void loadImages() {
        canvas = MainCanvas.getInstance();
        menuImage = MainCanvas.loadImage("menu.png", true);
        buttonImage = MainCanvas.loadImage("btn.png", true);
        demoImage = MainCanvas.loadImage("demo.png", true);
        disabledButtonImage = MainCanvas.loadImage("dbtn.png", true);
        softkeysImage = MainCanvas.loadImage("softkeys.png", true);
    }

    GameScreen(MainMenu controller) {
        super();
        setFullScreenMode(true);
        this.controller = controller;
        select(0);
        new Thread(this).start();
    }

    public final void run() {
        for (;;) {
            if (!controller.visible) {
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            // lastTickTime starts at 0, so the first pass repaints at once. serviceRepaints makes
            // the paint finish before the timestamp is stored.
            if (canvas.currentScene == 0) {
                long currentTime;
                if ((currentTime = System.currentTimeMillis()) - lastTickTime > 1000L) {
                    repaint();
                    serviceRepaints();
                    lastTickTime = currentTime;
                }
            }
        }
    }

    final int getSelection() {
        return selection;
    }

    final void setScore(int score) {
        this.score = score;
        // The four scoreBox entries serve as x, y, width and height of the score box, so only
        // that box is redrawn.
        repaint(Layout.scoreBox[0], Layout.scoreBox[1], Layout.scoreBox[2], Layout.scoreBox[3]);
    }

    protected final void paint(Graphics graphics) {
        // The clip is set to the full canvas before it is read, so the intersects tests below
        // compare each region against the whole canvas.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int x = graphics.getClipX();
        int y = graphics.getClipY();
        int width = graphics.getClipWidth();
        int height = graphics.getClipHeight();
        graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // While paused, the demo image and a disabled button image are drawn over the menu
        // background.
        if (canvas.isPaused()) {
            if (Widget.intersects(x, y, width, height, 172, 74, demoImage.getWidth(), demoImage.getHeight())) {
                graphics.drawImage(demoImage, 172, 74, Graphics.TOP | Graphics.LEFT);
            }
            if (Widget.intersects(x, y, width, height, 77, 184, disabledButtonImage.getWidth(), disabledButtonImage.getHeight())) {
                graphics.drawImage(disabledButtonImage, 77, 184, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (Widget.intersects(x, y, width, height, Layout.scoreBox[0], Layout.scoreBox[1], Layout.scoreBox[2], Layout.scoreBox[3])) {
            graphics.setColor(16777215);
            // The score is right-aligned 13 pixels inside the box's right edge, centred vertically,
            // then moved 10 pixels down.
            TextRenderer.drawText(MainCanvas.smallFont, graphics, String.valueOf(score), 
                Layout.scoreBox[0] + Layout.scoreBox[2] - 3 - 10, 
                Layout.scoreBox[1] + (Layout.scoreBox[3] - MainCanvas.smallFont.getHeight()) / 2 + 10, 24);
        }
        if (Widget.intersects(x, y, width, height, cursorX, cursorY, cursorWidth, cursorHeight)) {
            // cursorY already includes the 180-pixel offset. Drawing buttonImage at y 180 under a
            // clip of the cursor rectangle therefore shows only the pressed-button graphic at that
            // button's place.
            graphics.clipRect(cursorX, cursorY, cursorWidth, cursorHeight);
            graphics.drawImage(buttonImage, 0, 180, Graphics.TOP | Graphics.LEFT);
        }
        if (softkeysImage != null) {
            graphics.setClip(0, canvas.screenHeight - 15, 70, 18);
            graphics.drawImage(softkeysImage, 0, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            // The right softkey is the image's second 70-pixel column. It is drawn 140 pixels from
            // the right edge and clipped to the last 70 pixels, and it is hidden while paused.
            if (!canvas.isPaused()) {
                graphics.setClip(canvas.screenWidth - 70, canvas.screenHeight - 15, 70, 15);
                graphics.drawImage(softkeysImage, canvas.screenWidth - 140, canvas.screenHeight - 15, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        }
    }

    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // The raw key codes -5, -6 and -7 go straight to the controller. Other keys count only
        // when mapKey returns a non-zero code.
        if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
            controller.handleKeyCode(keyCode);
            return;
        }
        int mapped;
        if ((mapped = canvas.mapKey(keyCode)) != 0) {
            switch (getGameAction(mapped)) {
                case UP:
                    select(moveTable[0][selection]);
                    return;
                case LEFT:
                    select(moveTable[2][selection]);
                    return;
                case RIGHT:
                    select(moveTable[3][selection]);
                    return;
                case DOWN:
                    select(moveTable[1][selection]);
                    return;
                case FIRE:
                    // FIRE is reported to the controller as -6, the same code as that soft key.
                    controller.handleKeyCode(-6);
                    return;
                default:
                    return;
            }
        }
    }

    private void select(int index) {
        // While paused, buttons 1 and 2 cannot be selected, so a move onto them leaves the cursor
        // where it is.
        if (canvas.isPaused() && (index == 1 || index == 2)) {
            return;
        }
        if (index != -1) {
            // The old rectangle is repainted before the fields change and the new one after, so
            // both cursor areas are redrawn.
            repaintCursor();
            selection = index;
            cursorX = Layout.buttonRects[selection][0];
            cursorY = Layout.buttonRects[selection][1] + 180;
            cursorWidth = Layout.buttonRects[selection][2];
            cursorHeight = Layout.buttonRects[selection][3];
            repaintCursor();
        }
    }

    private void repaintCursor() {
        repaint(cursorX, cursorY, cursorWidth, cursorHeight);
    }
}
