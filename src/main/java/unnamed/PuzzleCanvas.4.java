package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class PuzzleCanvas extends GameCanvas {

    static Graphics graphics;

    static PuzzleCanvas instance;
    static int screenWidth;
    static int screenHeight;
    private static int centerX;
    private static int centerY;
    static boolean started = false;
    static Image[] images = new Image[161];
    static String[] strings = new String[179];
    private static int bgColor = 16777215;
    static final char separator = (char) (PuzzleCanvas.glyphCount - 1);

    static final int gridCols;
    static final int margin;
    static final int gamePadding;
    static final int bottomMargin;
    static final int iconYOffset;

    static final short[] cells = new short[400];
    static final int[] pointX = new int[36];
    static final int[] pointY = new int[36];
    static final long[] bitboards = new long[PuzzleCanvas.bitboardCount];
    static int groupCount;
    static boolean autoHint = true;
    private static int pendingFlags;
    static boolean dualMode = false;
    private static int activeFlags;
    private static int menuChoice;
    private static boolean nextPressed = false;
    private static boolean prevPressed = false;

    static final boolean[] keyDown = new boolean["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int[] keyMap = new int["ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()];
    private static int menuIndex = 0;

    private static String[] menuLabels = new String[32];
    private static int labelCount;
    private static int menuSelected;
    private static int stateTicks;

    static int gameState = 1;
    static int pendingState = -1;
    static int dialogTicks = 0;
    static int savedValue = 0;
    private static int highlightIndex = -1;
    private static int activeCol = 0;
    private static int centerChar = 0;
    private static int scrollOffset2;
    private static short[] letterTimers = new short[20];
    private static int letterCursor = 0;
    private static String iconLetters = null;
    private static int letterX = 0;
    private static int barOffset;
    private static int focusX;
    static int originX = 0;
    static int originY = 0;
    private static int labelY = 108;
    static int boardSize = 216;
    static boolean needsRepaint;
    static boolean fullRedraw = true;
    private static boolean musicEnabled = true;

    static boolean handleInput() {
        int keyState = GameState.keysPressed;

        if ((GameState.keysPressed & 0x800000) != 0 && PuzzleCanvas.isPointerAt(1, 1)) {
            if (gameState != 8 && gameState != 10 && gameState != 11 && gameState != 12) {
                if ((pendingFlags & 1) != 0 && menuChoice == 2) {
                    PuzzleCanvas.openMenu(1);
                } else if (gameState != 4 && gameState != 9) {
                    PuzzleCanvas.openMenu(0);
                } else {
                    letterCursor = 0;
                    for (int i = 0; i < 20; i++) {
                        letterTimers[i] = 1;
                    }
                    PuzzleCanvas.openMenu(0);
                }
            } else {
                PuzzleCanvas.openMenu(4);
            }
            needsRepaint = false;
            PuzzleCanvas.setScreen(0);
            return false;
        }
        if ((GameState.keysPressed & 0x800000) != 0 && PuzzleCanvas.isPointerAt(1, 12)) {
            PuzzleCanvas.openMenu(5);
            return false;
        }
        // bit 0 of the menu flags marks an open menu
        if ((activeFlags & 1) != 0) {
            if ((keyState & 0x10000) != 0) {
                if (highlightIndex < 0) {
                    highlightIndex = menuSelected;
                } else {
                    highlightIndex = -1;
                }
                boolean closeMenu = true;
                handled: {
                    resetData: {
                        switch (menuChoice) {
                            case 0:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[29]) {
                                    if (GameState.gameMode > 0 && !GameState.gameSaved) {
                                        GameState.saveGame();
                                    }
                                    PuzzleCanvas.openMenu(1);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[34]) {
                                    PuzzleCanvas.openMenu(4);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[31]) {
                                    PuzzleCanvas.resetPointers();
                                    GameState.resetGame();
                                    PuzzleCanvas.setScreen(9);
                                    PuzzleCanvas.bindPointer(1);
                                    letterCursor = 0;
                                    for (int i = 0; i < 20; i++) {
                                        letterTimers[i] = 1;
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[33]) {
                                    PuzzleCanvas.openMenu(3);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[30]) {
                                    PuzzleCanvas.resetPointers();
                                    PuzzleCanvas.setScreen(4);
                                    PuzzleCanvas.bindPointer(1);
                                    letterCursor = 0;
                                    for (int i = 0; i < 20; i++) {
                                        letterTimers[i] = 1;
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[175]) {
                                    PuzzleCanvas.openMenu(6);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[69]) {
                                    PuzzleCanvas.openMenu(9);
                                    closeMenu = false;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[32]) {
                                    PuzzleCanvas.confirmSelection();
                                    closeMenu = true;
                                    break handled;
                                }
                                closeMenu = false;
                                break handled;
                            case 1:
                                {
                                    int nextMenu;
                                    if (menuLabels[menuSelected] == PuzzleCanvas.strings[36]) {
                                        nextMenu = 1;
                                        PuzzleCanvas.autoHint = true;
                                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[37]) {
                                        nextMenu = 2;
                                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[38]) {
                                        nextMenu = 3;
                                        PuzzleCanvas.autoHint = true;
                                    } else {
                                        nextMenu = 4;
                                        PuzzleCanvas.autoHint = true;
                                    }
                                    boolean local = false;

                                    if (nextMenu != 2) {
                                        String rulesText = "";
                                        if (nextMenu == 3) {
                                            rulesText = "";
                                        } else if (nextMenu == 4) {
                                            rulesText = "";
                                        }
                                        local = recordExists(rulesText);
                                    }
                                    if (!local) {
                                        if (nextMenu != 2 && !GameState.resourcesLoaded) {
                                            GameState.queuedMode = nextMenu;
                                            GameState.loadResources(false);
                                        } else {
                                            GameState.queuedMode = 0;
                                            PuzzleCanvas.enterState(nextMenu);
                                        }
                                        closeMenu = true;
                                        break handled;
                                    }
                                    GameState.pendingMode = nextMenu;
                                    PuzzleCanvas.openMenu(2);
                                    closeMenu = false;
                                    break handled;
                                }
                            case 2:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[40]) {
                                    GameState.selectedIndex = -1;
                                    GameState.gameMode = GameState.pendingMode;
                                    pendingState = 0;
                                    GameState.savedPhase = 4;
                                    GameState.savedLevel = 0;
                                    savedValue = 0;
                                    GameState.initGame();
                                    PuzzleCanvas.confirmSelection();
                                    closeMenu = true;
                                    break handled;
                                }
                                PuzzleCanvas.openMenu(8);
                                closeMenu = false;
                                break handled;
                            case 3:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[69]) {
                                    PuzzleCanvas.openMenu(9);
                                }
                                closeMenu = false;
                                break handled;
                            case 4:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[91]) {
                                    closeMenu = true;
                                    PuzzleCanvas.setScreen(8);
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[93]) {
                                    closeMenu = true;
                                    PuzzleCanvas.setScreen(10);
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[90]) {
                                    if (GameState.gameMode > 0) {
                                        GameState.saveGame();
                                    }
                                    if (GameState.pendingMode == 0 || GameState.gameMode == 0) {
                                        GameState.discardSave = true;
                                    }
                                    GameState.quitRequested = true;
                                    GameState.loadResources(false);
                                    closeMenu = true;
                                    break handled;
                                }
                                PuzzleCanvas.setScreen(11);
                                closeMenu = true;
                                break handled;
                            case 5:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                                    GameState.app.exit();
                                    break;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                                    PuzzleCanvas.openMenu(0);
                                    closeMenu = false;
                                }
                                break;
                            case 6:
                                break;
                            case 8:
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                                    if (GameState.pendingMode != 2 && !GameState.resourcesLoaded) {
                                        GameState.queuedMode = GameState.pendingMode;
                                        GameState.loadResources(false);
                                    } else {
                                        PuzzleCanvas.enterState(GameState.pendingMode);
                                    }
                                    closeMenu = true;
                                    break handled;
                                }
                                if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                                    PuzzleCanvas.openMenu(2);
                                    closeMenu = false;
                                }
                                break handled;
                            case 9:
                                break resetData;
                            default:
                                break handled;
                        }
                        PuzzleCanvas.controlSound(0, 1, 0);
                        if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                            try {
                                GameState.saveGame();
                                closeMenu = false;
                                ((MIDlet) GameState.app.midlet).platformRequest(GameState.moreGamesUrl);
                                ((MIDlet) GameState.app.midlet).notifyDestroyed();
                            } catch (Exception e) {
                                PuzzleCanvas.openMenu(7);
                            }
                            finally {
                                ((MIDlet) GameState.app.midlet).notifyDestroyed();
                            }
                        } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                            PuzzleCanvas.openMenu(0);
                            closeMenu = false;
                        }
                    }
                    if (menuLabels[menuSelected] == PuzzleCanvas.strings[42]) {
                        GameState.introPending = true;
                        GameState.hintPending = true;
                        GameState.tipPending = true;
                        GameState.guidePending = true;
                        GameState.notePending = true;
                        GameState.tutorialPending = true;
                        GameState.savedProgress = 0;
                        GameState.selectedIndex = -1;
                        GameState.cursorIndex = -1;
                        GameState.selectedIndex = -1;
                        GameState.resourcesLoaded = false;
                        PuzzleCanvas.openMenu(3);
                        closeMenu = false;
                    } else if (menuLabels[menuSelected] == PuzzleCanvas.strings[43]) {
                        PuzzleCanvas.openMenu(3);
                        closeMenu = false;
                    }
                }
                if (closeMenu) {
                    PuzzleCanvas.closeMenu(1);
                }
                return false;
            }
            if ((keyState & 0x8000) != 0) {
                menuSelected = (menuSelected + 1) % labelCount;

                if (menuChoice != 5 && menuChoice != 9 && menuChoice != 8 && menuChoice != 2 && menuChoice != 6) {
                    focusX = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                }
                return false;
            }
            if ((keyState & 0x4000) != 0) {
                menuSelected = (menuSelected + labelCount - 1) % labelCount;

                if (menuChoice != 5 && menuChoice != 9 && menuChoice != 8 && menuChoice != 2 && menuChoice != 6) {
                    focusX = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                }
                return false;
            }
            if ((keyState & 0x3000) != 0) {

                int nextValue = menuSelected;
                if (menuChoice == 3) {
                    if (menuLabels[nextValue] == PuzzleCanvas.strings[56]) {
                        boolean enabled = !musicEnabled;
                        musicEnabled = enabled;
                        PuzzleCanvas.dualMode = enabled;

                        if (!enabled) {
                            PuzzleCanvas.controlSound(0, 1, 0);
                        } else {
                            PuzzleCanvas.controlSound(0, 0, 1);
                        }
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[59]) {
                        if ((keyState & 0x1000) != 0) {
                            GameState.language = (5 + GameState.language - 1) % 5;

                        } else {
                            GameState.language = (GameState.language + 1) % 5;
                        }
                        GameState.applyLanguage();
                        PuzzleCanvas.openMenu(3);
                        menuSelected = 1;
                        focusX = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[63]) {
                        GameState.vibraMode = GameState.vibraMode == 1 ? 0 : 1;
                    } else if (menuLabels[nextValue] == PuzzleCanvas.strings[66]) {
                        GameState.hintsEnabled = !GameState.hintsEnabled;
                    }

                }
                return false;
            }
            if ((keyState & 0x400000) != 0) {
                return true;
            }
            return false;
        }
        if (gameState == 5) {
            if ((keyState & 0x800000) != 0) {
                musicEnabled = false;
                resetPointers();
                PuzzleCanvas.openMenu(0);
                PuzzleCanvas.setScreen(0);
                return false;
            }
            if ((keyState & 0x400000) != 0) {
                musicEnabled = true;
                resetPointers();
                PuzzleCanvas.openMenu(0);
                PuzzleCanvas.setScreen(0);
                return false;
            }
        } else if (gameState == 4) {
            nextPressed = false;
            prevPressed = false;
            if ((keyState & 0x10000) != 0) {
                return false;
            }
            if ((keyState & 0x2000) != 0) {
                if (++menuIndex == "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length()) {
                    menuIndex = 0;
                }
                nextPressed = true;
                letterX = drawText(""
                        .charAt(keyMap[menuIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - getFontHeight(2) - 123, 2, false);

                return false;
            }
            if ((keyState & 0x1000) != 0) {
                if (--menuIndex == -1) {
                    menuIndex = "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length() - 1;
                }
                prevPressed = true;
                letterX = drawText(""
                        .charAt(keyMap[menuIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - getFontHeight(2) - 123, 2, false);

                return false;
            }
        } else if (gameState == 8) {
            if ((keyState & 0x4000) != 0) {
                int rows = (PuzzleCanvas.screenHeight - 6 - bottomBarHeight()) / getFontHeight(2) - 1;
                PuzzleCanvas.scrollBy(-rows);
                return false;
            }
            if ((keyState & 0x8000) != 0) {
                int rows = (PuzzleCanvas.screenHeight - 6 - bottomBarHeight()) / getFontHeight(2) - 1;
                PuzzleCanvas.scrollBy(rows);
                return false;
            }
        } else if (gameState == 13) {
            // name entry: up/down pick the character, left/right/fire move between the three letters
            if ((keyState & 0x8000) != 0) {
                centerChar = (centerChar - 1 + 59) % 59;
            } else if ((keyState & 0x4000) != 0) {
                centerChar = (centerChar + 1) % 59;
            } else if ((keyState & 0x1000) != 0) {
                activeCol = (activeCol - 1 + 3) % 3;
                centerChar = GameState.playerName[activeCol] - 32;
            } else if ((keyState & 0x2000) != 0) {
                activeCol = (activeCol + 1) % 3;
                centerChar = GameState.playerName[activeCol] - 32;
            } else if ((keyState & 0x10000) != 0) {
                activeCol = (activeCol + 1) % 3;
                centerChar = GameState.playerName[activeCol] - 32;
            } else if ((keyState & 0x400000) != 0) {
                activeCol = 0;
                PuzzleCanvas.resetPointers();
                GameState.resetGame();
                GameState.saveGame();
                PuzzleCanvas.closeMenu(1);
                PuzzleCanvas.setScreen(9);
                PuzzleCanvas.bindPointer(1);
                return false;
            }

            GameState.playerName[activeCol] = (char) (32 + centerChar);
        }
        return true;
    }

    private static boolean hasKeyFlag(int keyState, int flag) {
        if (GameState.frameCount % 5 == 4 && (GameState.keysHeld & keyState) != 0) {
            return true;
        }
        return false;
    }

    static void setScreen(int screen) {

        stateTicks = 0;

        gameState = screen;
        GameState.inMenu = true;
        if (gameState == 5) {
            PuzzleCanvas.drawText(28, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.centerY, 2, false);
            PuzzleCanvas.resetPointers();
            PuzzleCanvas.bindPointer(8);
            PuzzleCanvas.bindPointer(9);
            return;
        }
        if (gameState == 8) {
            System.out.println("");
            PuzzleCanvas.drawText(161, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.screenHeight - 6 - PuzzleCanvas.getFontHeight(2) - bottomBarHeight(), 3, true);
            bgColor = 15921664;
            return;
        }
        if (gameState == 10) {
            PuzzleCanvas.drawText(99, PuzzleCanvas.screenWidth - 4, PuzzleCanvas.screenHeight - bottomBarHeight() - 8 - PuzzleCanvas.getFontHeight(2) - 123, 3, false);
            return;
        }
        if (gameState == 11) {
            int fromA = PuzzleCanvas.screenHeight - bottomBarHeight() - 6 - 61;
            PuzzleCanvas.drawText(159, PuzzleCanvas.screenWidth - 4, fromA, 3, false);
            PuzzleCanvas.scrollOffset2 = -fromA;
            return;
        }
        if (gameState == 13) {
            PuzzleCanvas.centerChar = 33;
            for (int i = 0; i < 3; i++) {
                GameState.playerName[i] = 'A';
            }
            PuzzleCanvas.resetPointers();
            PuzzleCanvas.bindPointer(11);
            return;
        }
        if (gameState == 4) {
            // unlocked entries first, then the locked ones
            int idx = 0;
            for (int i = 0; i < "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length(); i++) {

                if (keyDown[i]) {
                    keyMap[idx++] = i;
                }
            }
            for (int i = 0; i < "ghijk\u00a4l\u00a5\u00a6\u00a7mnopqrstuvwx".length(); i++) {

                if (!keyDown[i]) {
                    keyMap[idx++] = i;
                }
            }
            letterX = drawText(""
                    .charAt(keyMap[menuIndex]), PuzzleCanvas.screenWidth - 2, PuzzleCanvas.screenHeight - 14 - PuzzleCanvas.getFontHeight(2) - 123, 2, false);
            return;
        }
        if (gameState == 9) {
            PuzzleCanvas.bindPointer(1);
            return;
        }
        GameState.inMenu = false;
    }

    private static void drawGridCell(Graphics g, int pos, int x, int y) {
        int tile;
        if (pos < 8) {
            tile = 37;
        } else if (pos < 16) {
            tile = 34;
        } else {
            tile = 32;
        }

        int sx = 0;
        if (pos % 8 > 3) {
            sx = imageWidth(37) / 2;
        }
        int sy = pos % 4 * (imageHeight(37) / 4);
        x -= imageWidth(37) / 4;
        y -= imageHeight(37) / 8;

        g.setClip(x, y, imageWidth(37) / 2, imageHeight(37) / 4);
        drawTile(g, tile, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawBackground(Graphics g) {
        for (int y = 0; y < screenHeight; y += imageHeight(97)) {
            drawTile(g, 97, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawScreen(Graphics g, boolean showHeader) {
        clearEffectStates();
        g.setClip(30, 60, 173, 155);
        drawBackground(g);
        g.setClip(0, 0, PuzzleCanvas.screenWidth, 200);
        drawGlyphs(g, "");
        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);
        drawGlyphs(g, "");

        g.setClip(0, 0, screenWidth, screenHeight);
        if (showHeader) {
            drawStringByIndex(g, 152, centerX, 65, 3, 2);
            PuzzleCanvas.drawLines(g, 60, 90, 2);
        }

    }

    private static void drawProgressBar(Graphics g) {
        if (GameState.barHidden) {
            return;
        }
        int skipFrom = PuzzleCanvas.originY + (PuzzleCanvas.boardSize >> 1) - imageHeight(157);
        int skipTo = PuzzleCanvas.originY + (PuzzleCanvas.boardSize >> 1) - PuzzleCanvas.barOffset * 3;
        int zone = PuzzleCanvas.originX + (PuzzleCanvas.boardSize >> 1);
        int skipRegion = imageHeight(157) >> 1;

        if (skipTo <= PuzzleCanvas.centerY - skipRegion && skipFrom <= PuzzleCanvas.centerY - skipRegion) {
            drawPanel(g, zone, skipTo > skipFrom ? skipTo : skipFrom, 6, 1, 2, false);
        }
    }

    private static void drawItemStrip(Graphics g, int msgIndex, int y) {

        int width = PuzzleCanvas.screenWidth;
        int msgWidth;
        if (msgIndex != -1) {
            msgWidth = textWidth(PuzzleCanvas.strings[msgIndex], 2);
        } else {
            msgWidth = 100;
        }
        int patchWidth = PuzzleCanvas.imageWidth(142);
        int patchHeight = PuzzleCanvas.imageHeight(142);

        int startY = PuzzleCanvas.originY + PuzzleCanvas.labelY - (patchHeight >> 1);
        int patchHalf = patchWidth / 2;

        int leftX = PuzzleCanvas.centerX - msgWidth / 2 - width / 20 - patchHalf;
        int rightX = PuzzleCanvas.centerX + msgWidth / 2 + width / 20;

        if (msgWidth > (PuzzleCanvas.screenWidth << 1) / 3) {
            leftX += width / 20;
            rightX -= width / 20;
        }

        int startX = leftX + patchHalf;
        int stripWidth = rightX - startX + 1;

        g.setClip(startX, startY, stripWidth, patchHeight);
        for (int x = startX; x < startX + stripWidth; x += PuzzleCanvas.imageWidth(9)) {
            PuzzleCanvas.drawTile(g, 9, x, startY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(leftX, startY, patchHalf, patchHeight);
        PuzzleCanvas.drawTile(g, 142, leftX, startY, Graphics.TOP | Graphics.LEFT);

        g.setClip(rightX, startY, patchHalf, patchHeight);
        PuzzleCanvas.drawTile(g, 142, rightX - patchHalf, startY, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, PuzzleCanvas.screenWidth, PuzzleCanvas.screenHeight);

        if (msgIndex != -1) {
            PuzzleCanvas.drawStringByIndex(g, msgIndex, PuzzleCanvas.centerX, y, 2, 2);
        }
    }

    static void openMenu(int menu) {

        GameState.inMenu = true;
        highlightIndex = -1;

        if (!dualMode) {
            PuzzleCanvas.controlSound(1, 1, 0);
        }
        if (!dualMode) {
            dualMode = true;
            PuzzleCanvas.controlSound(0, 0, 1);
        }

        System.currentTimeMillis();
        PuzzleCanvas.resetPointers();
        menuChoice = menu;
        String choices = null;
        if (menuChoice == 0) {
            choices = "";
            iconLetters = "FGHIJK\u00b0";
        } else if (menuChoice == 1) {
            choices = "$%&'";
            iconLetters = "VWXY";
            PuzzleCanvas.bindPointer(1);
        } else if (menuChoice == 4) {
            choices = "Z[\\]";
            iconLetters = "QRST";
            PuzzleCanvas.bindPointer(1);
        } else if (menuChoice == 3) {
            choices = "";
            iconLetters = "";
            PuzzleCanvas.bindPointer(1);
        } else if (menuChoice != 5 && menuChoice != 8 && menuChoice != 9 && menuChoice != 6) {
            if (menuChoice == 2) {
                choices = "";
                PuzzleCanvas.bindPointer(1);
            } else if (menuChoice == 7) {
                PuzzleCanvas.drawText(178, 147, 220, 2, false);
                choices = "";
                PuzzleCanvas.bindPointer(1);
            }
        } else {
            choices = "";
            if (menuChoice == 9) {
                PuzzleCanvas.drawText(26, 138, 110, 2, false);
            }
            if (menuChoice == 8) {
                PuzzleCanvas.drawText(25, 138, 110, 2, false);
            }
            if (menuChoice == 6) {
                PuzzleCanvas.drawText(177, 147, 220, 2, false);
            }
        }
        labelCount = choices.length();
        int[] skipIndices = { -1, -1, -1 };

        if (menuChoice == 0) {
            if (GameState.gameMode < 1) {
                skipIndices[0] = 0;
                labelCount--;
            }
            if (GameState.moreGamesUrl == null) {
                labelCount--;
            }
            PuzzleCanvas.bindPointer(12);
        } else if (menuChoice == 3 && "".length() <= 1) {
            skipIndices[0] = 1;
            labelCount--;
        }
        int offset = 0;
        for (int i = 0; i < labelCount; i++) {
            if (skipIndices[2] >= 0 && i + 2 >= skipIndices[2]) {
                offset = 3;
            } else if (skipIndices[1] >= 0 && i + 1 >= skipIndices[1]) {
                offset = 2;
            } else if (skipIndices[0] >= 0 && i >= skipIndices[0]) {
                offset = 1;
            }
            menuLabels[i] = PuzzleCanvas.strings[choices.charAt(i + offset)];
            menuLabels[i + labelCount] = PuzzleCanvas.strings[iconLetters.charAt(i + offset)];
        }
        getFontHeight(2);
        activeFlags |= 1;
        menuSelected = 0;
        pendingFlags |= 1;

        if (menuChoice != 5 && menuChoice != 9 && menuChoice != 8 && menuChoice != 2 && menuChoice != 6 && menuChoice != 7) {
            focusX = wrapText(menuLabels[menuSelected + labelCount], 0, menuLabels[menuSelected + labelCount].length(), 145, 70, 3, true);
        }
    }

    private static void closeMenu(int menu) {
        activeFlags = pendingFlags &= ~1;
    }

    private static void confirmSelection() {
        GameState.inMenu = false;
        fullRedraw = true;
        clearEffectStates();
        if (GameState.gameMode != 2) {
            dualMode = false;
            PuzzleCanvas.controlSound(0, 1, 0);
            PuzzleCanvas.controlSound(1, 0, 1);
        }

        if (GameState.gameMode >= 1) {
            PuzzleCanvas.setScreen(pendingState);
            GameState.setPhase(GameState.savedPhase);
            GameState.level = GameState.savedLevel;
            dialogTicks = savedValue;

            if (GameState.phase <= 1) {
                GameState.setPhase(4);
            }
            if (GameState.phase == 12) {
                GameState.cursorIndex = -1;
                GameState.phase = GameState.resumePhase;
                GameState.restoreLevel();
            }

            PuzzleCanvas.resetPointers();
            PuzzleCanvas.bindPointer(0);
            if (GameState.gameMode == 2) {
                if (isMarked(GameState.score, GameState.highScore)) {
                    if (GameState.phase != 3) {
                        PuzzleCanvas.drawText(174, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                    } else {
                        PuzzleCanvas.drawText(172, 212, PuzzleCanvas.getFontHeight(3) << 1, 3, false);
                    }
                }
                GameState.recordPending = false;
                PuzzleCanvas.bindPointer(7);
            } else {
                if (groupCount <= 0 && !findFirstMove(bitboards)) {
                    GameState.setPhase(10);
                }
                PuzzleCanvas.bindPointer(2);
            }

            needsRepaint = true;
        }
    }

}
