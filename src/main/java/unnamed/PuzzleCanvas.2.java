package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas {
    private static final int WHITE_COLOR = 0xFFFFFF;
    static Graphics g;
    static PuzzleCanvas canvas;
    static int viewWidth;
    static int viewHeight;
    private static int halfViewWidth;
    private static int halfViewHeight;
    private static int screenW;
    private static int screenH;
    private static boolean leftPad = false;
    private static int padType = 1;
    private static int padColor = 0x000000;
    static boolean isNotify = false;
    private static boolean recreate = false;
    static Image[] cacheImgs = new Image[161];
    static String[] texts = new String[179];
    static final int FONT_LINE_SPACE;
    static final int PADDING;
    static final int V_FRAME;
    static final int PAD2 = CELL_SIZE + PAD;
    static final short[] map = new short[400];
    static final int[] bgReload = new int[36];
    static boolean soundEnabled = false;
    private static Image border = null;
    private static Image metal = null;
    private static Image blinkImage = null;
    private static Image iconImage = null;
    static boolean reDraw = true;
    private static int pressing = 0;
    private static int pressed = 0;
    private static String[] softKeyLabels;
    private static int[] softKeys = new int[2];
    private static int fontSize;
    static int loadProgress;
    private static byte[] paletteData;
    private static short[] paletteOffsets;
    private static byte[] arrayBuilder;

    private static void loadImage(int imgIdx, byte[] data, int offset, int length) {
        char entry = "".charAt(imgIdx);
        int was = entry & 0xb;
        int flags = entry & 0xffff ^ was;
        // look for an already loaded image with the same base entry
        int i;
        for (i = imgIdx; "".charAt(i) != '\0'; i--) {
        }
        int d;
        while (true) {
            if (cacheImgs[i] != null && ((flags ^ "".charAt(i)) & ~0xb) == 0) {
                d = i;
                break;
            }
            i++;
            if (i >= "".length() || "".charAt(i) == '\0') {
                d = -1;
                break;
            }
        }
        if (d == -1) {
            if (flags != 0) {
                int pos = 0;
                int offset1 = 0;
                if (arrayBuilder == null) {
                    arrayBuilder = new byte[11068];
                    System.arraycopy(data, offset1, arrayBuilder, 0, 8);
                }
                boolean flipX = (flags & 1) != 0;
                boolean flipY = (flags & 2) != 0;
                boolean paletteSwap = (flags & 4) != 0;
                final int paletteFlag = flags >> 8;
                offset1 += 8;
                pos += 8;
                int width = 0, height = 0, bitDepth = 0, pixelsPerByte = 0, bitMask = 0, pitch = 0;

                while (offset1 < length - 8) {
                    if (!paletteSwap && !flipX && !flipY) {
                        System.arraycopy(data, offset1, arrayBuilder, pos, length - offset1);
                        break;
                    }
                    int len = readBigEndianInt(data, offset1, 4);
                    int type = readBigEndianInt(data, offset1 + 4, 4);
                    System.arraycopy(data, offset1, arrayBuilder, pos, len + 12);
                    // PLTE chunk: replace matching colours from the palette table
                    if (paletteSwap && type == 0x504C5445) {
                        int tOffset = paletteOffsets[paletteFlag];
                        int paletteCount = paletteData[tOffset++] & 0xff;
                        for (int c = 0; c < len / 3; c++) {
                            byte R = arrayBuilder[pos + 8 + c * 3];
                            byte G = arrayBuilder[pos + 8 + c * 3 + 1];
                            byte B = arrayBuilder[pos + 8 + c * 3 + 2];
                            int qforcolor = -1;
                            for (int j = 0; j < paletteCount; j++) {
                                if (R == paletteData[tOffset + j * 6] && G == paletteData[tOffset + j * 6 + 1]
                                        && B == paletteData[tOffset + j * 6 + 2]) {
                                    qforcolor = j;
                                    break;
                                }
                            }
                            int q = tOffset + qforcolor * 6;
                            if (qforcolor != -1) {
                                System.arraycopy(paletteData, q + 3, arrayBuilder, pos + 8 + c * 3, 3);
                            }
                        }
                        int checkSum = crc32(arrayBuilder, pos + 4, len + 4);
                        writeBigEndianInt(arrayBuilder, checkSum, pos + len + 8, 4);
                        paletteSwap = false;
                    } else if (flipX || flipY) {
                        // IHDR chunk
                        if (type == 0x49484452) {
                            width = readBigEndianInt(data, offset1 + 8, 4);
                            height = readBigEndianInt(data, offset1 + 12, 4);
                            bitDepth = data[offset1 + 16];
                            pixelsPerByte = 8 / bitDepth;
                            bitMask = (1 << bitDepth) - 1;
                            pitch = width * bitDepth / 8 + 1;
                            if (width * bitDepth % 8 != 0) {
                                pitch++;
                            }
                        // IDAT chunk, stored uncompressed: flip the pixels in place
                        } else if (type == 0x49444154) {
                            int off = pos + 15;
                            int cols;
                            int rows;
                            if (flipX) {
                                cols = width / 2 + width % 2;
                                rows = height;
                            } else {
                                cols = width;
                                rows = height / 2 + height % 2;
                            }
                            boolean ZO = flipX && flipY && width % 2 != 0;
                            for (int c = 0; c < cols; c++) {
                                if (ZO && c == cols - 1) {
                                    rows /= 2;
                                }
                                for (int j = 0; j < rows; j++) {
                                    if (ZO && c == cols - 1) {
                                        if (j > height / 2) {
                                            break;
                                        }
                                    }
                                    int t1Index = j * pitch + 1 + c / pixelsPerByte;
                                    int t1Offset = c % pixelsPerByte;
                                    int t2Index, t2Offset;
                                    if (flipX & flipY) {
                                        t2Index = (height - j - 1) * pitch + 1 + (width - c - 1) / pixelsPerByte;
                                        t2Offset = (width - c - 1) % pixelsPerByte;
                                    } else if (flipX) {
                                        t2Index = j * pitch + 1 + (width - c - 1) / pixelsPerByte;
                                        t2Offset = (width - c - 1) % pixelsPerByte;
                                    } else {
                                        t2Index = (height - j - 1) * pitch + 1 + c / pixelsPerByte;
                                        t2Offset = c % pixelsPerByte;
                                    }
                                    int t1Shift = (pixelsPerByte - t1Offset - 1) * bitDepth;
                                    int t2Shift = (pixelsPerByte - t2Offset - 1) * bitDepth;
                                    int t1 = t1Index + off;
                                    int t2 = t2Index + off;

                                    int t1Val = (arrayBuilder[t1] >> t1Shift) & bitMask;

                                    int t2Val = (arrayBuilder[t2] >> t2Shift) & bitMask;
                                    arrayBuilder[t1] &= ~(bitMask << t1Shift);
                                    arrayBuilder[t2] &= ~(bitMask << t2Shift);
                                    arrayBuilder[t1] |= (t2Val << t1Shift);
                                    arrayBuilder[t2] |= (t1Val << t2Shift);
                                }
                            }
                            flipX = false;
                            flipY = false;

                            // Adler-32 of the raw image data
                            int A = 1, B = 0;
                            for (int t = 0; t < len - 11; t++) {
                                A = (A + (arrayBuilder[off + t] & 0xff)) % 65521;
                                B = (B + A) % 65521;
                            }
                            writeBigEndianInt(arrayBuilder, (B << 16) + A, pos + len + 4, 4);

                            int checkSum = crc32(arrayBuilder, pos + 4, len + 4);
                            writeBigEndianInt(arrayBuilder, checkSum, pos + len + 8, 4);
                        }
                    }
                    offset1 += len + 12;
                    pos += len + 12;
                }
                data = arrayBuilder;
            }
            cacheImgs[imgIdx] = Image.createImage(data, 0, length);
            for (; was != 0 && cacheImgs[--imgIdx] == null; was = "".charAt(imgIdx) & 0xb) {
                cacheImgs[imgIdx] = cacheImgs[imgIdx + 1];
            }
        } else {
            cacheImgs[imgIdx] = cacheImgs[d];
        }
    }

    private static int imageWidth(int idx) {
        return (cacheImgs[idx] != null) ? cacheImgs[idx].getWidth() : 0;
    }

    private static int imageHeight(int idx) {
        return (cacheImgs[idx] != null) ? cacheImgs[idx].getHeight() : 0;
    }

    public final void paint(Graphics g1) {
        g = g1;
        if (isNotify) {
            showNotify();
        }
        if (recreate && (!isNotify)) {
            g1.setColor(0);
            g1.setClip(0, 0, viewWidth, viewHeight);
            g1.fillRect(0, 0, viewWidth, viewHeight);
            reDraw = true;
            recreate = false;
        }
        if (loadProgress < 0) {
            if (GameState.active) {
                paintScreen(g1);
                if (leftPad) {
                    int tempPadLayout = padType;
                    int tempPadColor = padColor;
                    Graphics offscreen = g1;
                    g1.translate(-offscreen.getTranslateX(), -offscreen.getTranslateY());
                    offscreen.setClip(0, 0, screenW, screenH);
                    if (tempPadColor > -1 && tempPadLayout == 1) {
                        offscreen.setColor(tempPadColor);
                        offscreen.fillRect(0, screenH - getLayoutOffset(), screenW, getLayoutOffset());
                    }
                    int index;
                    if ((index = softKeys[0]) != -1) {
                        String text = softKeyLabels[index];
                        int backSpace = screenH - fontSize;
                        if (tempPadLayout == 3 && tempPadColor >= 0) {
                            int textWidth = measureString(text, 3);
                            offscreen.setColor(tempPadColor);
                            offscreen.fillRect(0, backSpace, textWidth + 2, fontSize);
                        }
                        offscreen.setColor(WHITE_COLOR);
                        drawAlignedString(offscreen, text, 0, text.length(), 0, backSpace, 3, 1);
                    }

                    if ((index = softKeys[1]) != -1) {
                        String text = softKeyLabels[index];
                        int gx = screenW - 1;
                        int backSpace = screenH - fontSize;
                        if (tempPadLayout == 3 && tempPadColor >= 0) {
                            int textWidth = measureString(text, 3);
                            offscreen.setColor(tempPadColor);
                            offscreen.fillRect(gx - 1 - textWidth, backSpace, textWidth + 2, fontSize);
                        }
                        offscreen.setColor(WHITE_COLOR);
                        drawAlignedString(offscreen, text, 0, text.length(), gx, backSpace, 3, 3);
                    }

                }
            }
        } else {
            // loading screen
            Graphics g2 = g1;
            System.out.println("");
            g2.setClip(0, 0, screenW, screenH);
            g2.setColor(0x00000);
            g2.fillRect(0, 0, screenW, screenH);

            final int spriteWidth = screenW * 80 / 100;
            int barY;
            if (border != null) {
                int blockHeight = border.getHeight() + 10 + 10;
                int offsetY = (screenH - blockHeight) / 2;
                int rectY = offsetY + 110;
                int topLineY = rectY;
                int bottomLineY = rectY;

                drawImage(g2, border, screenW / 2, offsetY, 0x11);
                barY = offsetY + (blockHeight - 10);
                if (iconImage != null || metal != null || blinkImage != null) {

                    int iconX = (screenW - border.getWidth()) / 2;
                    int leftEyeX = iconX;
                    int rightEyeX = iconX;

                    if (loadProgress < 15) {
                        leftEyeX -= 2;
                        rightEyeX -= 2;
                        topLineY += 2;
                        bottomLineY += 2;
                    } else if (loadProgress >= 20) {
                        if (loadProgress < 35) {
                            topLineY += 2;
                            bottomLineY += 2;
                        } else if (loadProgress >= 55 && loadProgress < 80) {
                            leftEyeX += 2;
                            rightEyeX += 2;
                            topLineY += 2;
                            bottomLineY += 2;
                        }
                    }
                    boolean bool = loadProgress % 10 == 0;
                    if (bool == false) {
                        g2.setClip(iconX + 10, rectY - 4, iconImage.getWidth(), iconImage.getHeight());
                        drawImage(g2, iconImage, iconX + 10, rectY - 4, 20);
                        g2.setClip(leftEyeX + 14, topLineY, 6, 6);
                        drawImage(g2, metal, leftEyeX + 14, topLineY - 24, 20);
                        g2.setClip(rightEyeX + 23, bottomLineY, 6, 6);
                        drawImage(g2, metal, rightEyeX + 23, bottomLineY - 24, 20);
                    } else {
                        g2.setClip(iconX + 14 - 4, rectY - 4, blinkImage.getWidth(), blinkImage.getHeight());
                        drawImage(g2, blinkImage, iconX + 14 - 4, rectY - 4, 20);
                    }
                }
            } else {
                barY = (screenH - 10) / 2;
            }
            if (loadProgress > 0) {
                g2.setClip(0, 0, screenW, screenH);
                g2.setColor(0x888888);
                g2.fillRoundRect((screenW - spriteWidth) / 2, barY, spriteWidth, 10, 3, 3);
                drawGradientBar(g2, (screenW - spriteWidth) / 2, barY + 1, spriteWidth / 2, 7, 136, 136, 136, 238, 238, 238, false);
                drawGradientBar(g2, (screenW - spriteWidth) / 2 + (spriteWidth / 2), barY + 1, spriteWidth / 2, 7, 238, 238, 238, 136, 136, 136, false);

                int progress3 = Math.min(loadProgress * (spriteWidth - 2) / 100, spriteWidth - 2);
                g2.setColor(0xCC0000);
                g2.fillRoundRect((screenW - spriteWidth) / 2 + 1, barY + 1, progress3, 8, 3, 3);
            }
        }
        g = null;
    }

    protected final void keyPressed(int keyCode) {
        int k = keyCode;
        k = getKeyMask(k);
        pressed |= k;
        pressing |= k;
    }

    protected final void keyReleased(int k) {
        pressing &= ~getKeyMask(k);
    }

    public PuzzleCanvas() {
        super(false);
        canvas = this;
        setFullScreenMode(true);
        screenW = getWidth();
        screenH = getHeight();
        updateViewSize();
    }

    private static void updateViewSize() {
        viewWidth = screenW;
        viewHeight = screenH;
        if (leftPad && padType == 1) {
            viewHeight -= getLayoutOffset();
        }
        halfViewWidth = (viewWidth >> 1) + (viewWidth & 1);
        halfViewHeight = (viewHeight >> 1) + (viewHeight & 1);
    }

    protected final void hideNotify() {
        GameState.pause();
    }

    protected final void showNotify() {
        setFullScreenMode(true);
        controlSound(-1, 3, 0);
        if (soundEnabled) {
            controlSound(-1, 1, 0);
            controlSound(0, 0, 1);
        }
        pressing = 0;
        pressed = 0;
        isNotify = false;
        recreate = true;
    }

    static void loadString(int index) {
        if (texts[0] == null) {
            loadStringsFromFile("", 0, 10);
        }
        loadStringsFromFile("" + texts["".charAt(index)], 10, 169);
    }

    private static void loadStringsFromFile(String filename, int st, int len) {
        try {
            InputStream is = filename.getClass().getResourceAsStream(filename);
            DataInputStream inp = new DataInputStream(is);

            for (int i = 0; i < len; i++) {
                texts[st + i] = inp.readUTF();
            }
            inp.close();
        } catch (Exception e) {
            // a missing or short resource leaves the remaining strings unset
        }
    }

    static int wrapStringAt(int i, int x, int y, int w, boolean resume) {
        return wrapText(texts[i], 0, texts[i].length(), x, y, w, resume);
    }
}
