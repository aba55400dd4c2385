/*
 * Owns the single full-screen Canvas that drives the MIDlet. init loads fonts, the optional back
 * buffer, the frame delay and a three-slot scene table that registerScene fills, and activate then
 * starts the current scene. run performs one frame, updating and repainting the current scene, and
 * then reschedules itself with callSerially. Frames therefore run one at a time on the display's
 * event thread until pauseAt sets stopped and showNotify starts a new chain. Key presses are
 * mapped to game actions and passed to the current scene. The class also loads images and text
 * entries from resources and plays MIDI sounds and vibration.
 */
package unnamed;

import com.quatabex.BundleMidlet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

final class MainCanvas extends BaseCanvas implements Runnable {
    public static Font smallFont;
    public static Font boldFont;
    public static Font titleFont;
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static MainCanvas instance = null;
    /**
     * Set in init and substituted for char 164 in text entries.
     */
    private static String version;
    private Display display;
    private BundleMidlet midlet;
    private Random random;
    private int frameDelay;
    private BaseScreen[] scenes;
    public byte currentScene;
    public int screenWidth;
    public int screenHeight;
    private boolean stopped;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean doubleBuffered;
    /**
     * Scratch buffer of 2048 chars that readTextLine reuses, so a longer entry overflows it and
     * the call returns null.
     */
    private char[] textBuffer;
    private Player midiPlayer;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    /**
     * Holds the looping sound 3, kept apart from midiPlayer, which holds the latest one-shot
     * sound.
     */
    private Player loopPlayer;
    public static boolean hidden = false;
    /**
     * Time of the last frame; run compares against it to detect long gaps.
     */
    private long lastRunTime;

    private MainCanvas() {
        this.setFullScreenMode(true);
    }

    public static MainCanvas getInstance() {
        if(instance == null) {
            instance = new MainCanvas();
        }

        return instance;
    }

    public final MIDlet getMidlet() {
        return this.midlet;
    }

    public final String getAppProperty(String key) {
        return this.midlet.getAppProperty(key);
    }

    /**
     * Reads a property formatted as a count followed by comma-separated items. For "2,a,b", the
     * count is 2, the first search from index 2 finds the comma at 3 and gives "a", and the second
     * search finds none and runs to the end, giving "b". A missing property throws
     * NullPointerException.
     */
    public final String[] getStringArray(String key) {
        String prop = this.getAppProperty(key);
        int pos = 0;
        int commaPos = prop.indexOf(44);
        int count = Integer.parseInt(prop.substring(0, commaPos));
        ++commaPos;
        String[] array = new String[count];

        for(int i = 0; i < count; ++i) {
            int commaPos2 = prop.indexOf(44, commaPos);
            if(commaPos2 <= 0) {
				commaPos2 = prop.length();
			}

            array[i] = prop.substring(commaPos, commaPos2);
            commaPos = commaPos2 + 1;
        }

        return array;
    }

    /**
     * Returns entry number line of a '~'-separated resource, with the first entry after the first
     * '~'. After the separators are skipped, one more char is discarded before the entry is read
     * up to the next '~' or the end of the stream. Any exception yields null.
     */
    public final String readTextLine(String resource, int line) {
        String result = null;

        try {
            DataInputStream stream = new DataInputStream(Strings.openResource(resource, true));
            char c;

            int i;
            // entries are separated by '~'; skip to the requested one
            for(i = 0; i < line + 1; ++i) {
                while((c = readChar(stream)) != -1 && c != '~') {
                    ;
                }
            }

            // Clearing matters because the String is built from the whole buffer. trim() then
            // removes the zero chars left after a shorter entry, along with surrounding blanks.
            for(i = 0; i < 2048; ++i) {
                this.textBuffer[i] = 0;
            }

            readChar(stream);
            int pos = 0;
            boolean found = true;

            while(found) {
                try {
                    char ch;
                    switch(ch = readChar(stream)) {
                    case 126:
                        found = false;
                        break;
                    default:
                        this.textBuffer[pos++] = ch;
                    }
                } catch (EOFException e) {
                    found = false;
                }
            }

            result = (new String(this.textBuffer)).trim();
            stream.close();

            // char 167 is replaced by the MIDlet version, char 164 by the build version
            for(int index = result.indexOf(167); index != -1; index = result.indexOf(167)) {
                result = (new StringBuffer()).append(result.substring(0, index)).append(getInstance().getAppProperty("MIDlet-Version")).append(result.substring(index + 1)).toString();
            }

            for(i = result.indexOf(164); i != -1; i = result.indexOf(164)) {
                result = (new StringBuffer()).append(result.substring(0, i)).append(version).append(result.substring(i + 1)).toString();
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * Drops carriage returns so that CRLF and LF resources read the same.
     */
    private static char readChar(DataInputStream stream) throws IOException {
        char c;
        for(c = Strings.readChar(stream); c == 13; c = Strings.readChar(stream)) {
            ;
        }

        return c;
    }

    /**
     * Always returns false.
     */
    public final boolean isPaused() {
        return false;
    }

    public final BaseScreen getScene(byte id) {
        return this.scenes[id];
    }

    public final MenuHost getOptions() {
        return (MenuHost)this.scenes[1];
    }

    /**
     * The old scene is idled and the new one activated with reset true, both at the same time
     * stamp. The new scene is shown only if the help dialog is not showing, so an open help dialog
     * keeps the display.
     */
    public final void changeScene(byte id) {
        long now = System.currentTimeMillis();
        HelpMenu helpDialog = HelpMenu.getInstance();
        this.scenes[this.currentScene].onIdle(now);
        helpDialog.reset();
        this.currentScene = id;
        this.scenes[this.currentScene].onActivate(true, now);
        if(!helpDialog.isShowing()) {
            BundleMidlet.display.setCurrent(this.scenes[this.currentScene].getDisplayable());
        }

    }

    /**
     * Always switches to scene 2 and activates it with reset false, so it resumes rather than
     * restarts. It sets the display only when the scene's displayable differs from the current
     * one.
     */
    public final void resumeScene(byte id, boolean flag) {
        long now = System.currentTimeMillis();
        HelpMenu helpDialog = HelpMenu.getInstance();
        this.scenes[this.currentScene].onIdle(now);
        helpDialog.reset();
        this.currentScene = 2;
        this.scenes[this.currentScene].onActivate(false, now);
        if(!helpDialog.isShowing()) {
            Displayable screen = this.scenes[this.currentScene].getDisplayable();
            if(screen != null && screen != this.display.getCurrent()) {
                this.display.setCurrent(screen);
            }
        }

    }

    /**
     * Shows and activates scene id without idling the current scene or changing currentScene, so
     * run and paint keep working on the scene in currentScene.
     */
    public final void setSceneDirect(byte id) {
        HelpMenu.getInstance().reset();
        BundleMidlet.display.setCurrent(this.scenes[id].getDisplayable());
        this.scenes[id].onActivate(false, System.currentTimeMillis());
    }

    /**
     * Bounds are set before initMenu so that the scene can lay itself out for the full screen;
     * each slot must be registered before it is activated.
     */
    public final void registerScene(byte id, BaseScreen scene) {
        scene.setBounds(0, 0, this.screenWidth, this.screenHeight);
        scene.setDefaultColor(BaseScreen.defaultColor);
        scene.initMenu();
        this.scenes[id] = scene;
    }

    /**
     * The remainder lies in -(limit-1)..limit-1 and abs folds it into 0..limit-1. For example, -7
     * % 5 = -2 gives 2. A limit of 0 throws ArithmeticException.
     */
    public final int randomInt(int limit) {
        return Math.abs(this.random.nextInt() % limit);
    }

    /**
     * Releases the player completely and clears the field, so the next one-shot sound creates a
     * new player.
     */
    private void stopMidi() throws MediaException {
        if(this.midiPlayer != null) {
            this.midiPlayer.stop();
            this.midiPlayer.deallocate();
            this.midiPlayer.close();
            this.midiPlayer = null;
            System.gc();
        }

    }

    public final void stopLoopMidi() {
        try {
            if(this.loopPlayer != null) {
                this.loopPlayer.stop();
                this.loopPlayer.deallocate();
                this.loopPlayer.close();
                this.loopPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sound 3 loops without end and is created only when no loop is playing, so repeated requests
     * do not restart it. Any other index first stops the loop and the previous one-shot sound.
     * Sounds load from /snd<index>.mid, and any media error is ignored.
     */
    public final void playMidi(int soundIndex, boolean force) {
        System.out.println((new StringBuffer()).append("playMidi No : ").append(soundIndex).toString());
        // force plays the sound even when sound is switched off.
        if(this.soundEnabled || force) {
            try {
                if(soundIndex == 3) {
                    if(this.loopPlayer == null) {
                        this.loopPlayer = Manager.createPlayer(this.getClass().getResourceAsStream((new StringBuffer()).append("/snd").append(soundIndex).append(".mid").toString()), "audio/midi");
                        this.loopPlayer.realize();
                        this.loopPlayer.prefetch();
                        this.loopPlayer.setLoopCount(-1);
                        this.loopPlayer.start();
                    }
                } else {
                    this.stopLoopMidi();
                    this.stopMidi();
                    this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream((new StringBuffer()).append("/snd").append(soundIndex).append(".mid").toString()), "audio/midi");
                    this.midiPlayer.realize();
                    this.midiPlayer.prefetch();
                    this.midiPlayer.start();
                }

            } catch (Exception e) {
                ;
            }
        }
    }

    public final void vibrate(int duration, boolean force) {
        if(this.vibrationEnabled || force) {
            BundleMidlet.display.vibrate(duration);
        }

    }

    /**
     * A missing image at the plain path throws RuntimeException, so callers get either an image or
     * an exception, never null.
     */
    public static Image loadImage(String name, boolean localized) {
        Thread.yield();
        Image image = null;

        if(localized) {
            try {
                // With localized set, the locale-prefixed path is tried first and the plain path is
                // the fallback.
                image = Image.createImage((new StringBuffer()).append("/").append(Strings.getLocalePrefix()).append(name).toString());
            } catch (IOException e) {
                image = null;
            }
        }

        if(image == null) {
            try {
                image = Image.createImage((new StringBuffer()).append("/").append(name).toString());
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }

        return image;
    }

    public static void drawClippedImage(Graphics g, Image img, int drawX, int drawY, int clipW, int clipH, int srcx, int srcy) {
        int origclipx = g.getClipX();
        int origclipy = g.getClipY();
        int origclipw = g.getClipWidth();
        int origcliph = g.getClipHeight();
        g.setClip(drawX, drawY, clipW, clipH);
        // Shifts the image so its (srcx, srcy) lands at (drawX, drawY), clipped to clipW by clipH.
        // The caller's clip is restored afterwards.
        g.drawImage(img, drawX - srcx, drawY - srcy, Graphics.TOP | Graphics.LEFT);
        g.setClip(origclipx, origclipy, origclipw, origcliph);
    }

    public final void exit() {
        BundleMidlet.instance.notifyDestroyed();
    }

    /**
     * Must run before registerScene and activate, since both use the scene table and screen size
     * set here. The build string is cut to its last four characters.
     */
    final void init(BundleMidlet midlet) {
        this.midlet = midlet;
        String build = "00008";
        build = build.substring(build.length() - "0000".length());
        version = (new StringBuffer()).append("1.1.0.").append(build).toString();
        this.random = new Random();
        this.getKeyCode(LEFT);
        this.getKeyCode(RIGHT);
        this.getKeyCode(UP);
        this.getKeyCode(DOWN);
        this.getKeyCode(FIRE);
        this.getKeyCode(GAME_A);
        this.getKeyCode(GAME_B);
        this.getKeyCode(GAME_C);
        this.getKeyCode(GAME_D);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        smallFont.getHeight();
        this.doubleBuffered = this.isDoubleBuffered();
        // When the platform does not double buffer, paint draws the scene into this offscreen
        // image and copies it to the screen in one step.
        if(!this.doubleBuffered) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
        }

        // A Frame-Rate of 20 gives a 50 ms delay. Zero or less gives 0, so run yields instead of
        // sleeping, and a missing property throws NumberFormatException.
        int frameRate = Integer.parseInt(this.getAppProperty("Frame-Rate"));
        this.frameDelay = frameRate > 0?1000 / frameRate:0;
        this.textBuffer = new char[2048];
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.scenes = new BaseScreen[3];
        this.currentScene = 0;
        GameScreen.loadImages();
        GameDialog.loadResources();
    }

    /**
     * lastRunTime is reset so that run's gap check does not treat the time since the last frame as
     * a suspend. With resetCanvas set, the help dialog takes the display if it is showing.
     * Clearing stopped allows frames again, but only showNotify or an existing chain calls run.
     */
    public final void activate(boolean first, boolean resetCanvas) {
        this.lastRunTime = System.currentTimeMillis();
        if(first) {
            this.display = BundleMidlet.display;
            HelpMenu.getInstance();
        }

        this.scenes[this.currentScene].onActivate(first, System.currentTimeMillis());
        this.scenes[this.currentScene].repaint();
        if(resetCanvas) {
            if(HelpMenu.getInstance().isShowing()) {
                BundleMidlet.display.setCurrent(HelpMenu.getInstance().getCurrentDisplayable());
            } else {
                BundleMidlet.display.setCurrent(this.scenes[this.currentScene].getDisplayable());
            }
        }

        this.stopped = false;
    }

    public final void pauseGame() {
        this.pauseAt(System.currentTimeMillis());
    }

    /**
     * Setting stopped makes the next run return without rescheduling, which ends the frame chain.
     * Both sound players are released, and media errors are ignored.
     */
    private void pauseAt(long now) {
        this.stopped = true;
        this.stopLoopMidi();
        this.scenes[this.currentScene].onIdle(now);

        try {
            this.stopMidi();
        } catch (MediaException e) {
            ;
        }

    }

    /**
     * Resumes the current scene and starts a new frame chain with callSerially.
     */
    protected final void showNotify() {
        hidden = false;
        this.activate(false, false);
        this.repaint();
        BundleMidlet.display.callSerially(this);
    }

    protected final void hideNotify() {
        hidden = true;
        this.pauseAt(System.currentTimeMillis());
    }

    /**
     * Paints directly when the platform double buffers; otherwise paints through backBuffer.
     */
    public final void paint(Graphics gfx) {
        if(this.doubleBuffered) {
            this.scenes[this.currentScene].paint(gfx);
        } else {
            this.scenes[this.currentScene].paint(this.backGraphics);
            gfx.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Number keys 2, 4, 5, 6 and 8 and the codes -1 to -5 map to the game-action key codes. Any
     * other code is returned unchanged.
     */
    public final int mapKey(int keyCode) {
        if(keyCode == -5) {
			return this.getKeyCode(FIRE);
		} else {
            switch(keyCode) {
            default:
                return keyCode;
            case KEY_NUM2:
            case -1:
                return this.getKeyCode(UP);
            case KEY_NUM4:
            case -3:
                return this.getKeyCode(LEFT);
            case KEY_NUM5:
                return this.getKeyCode(FIRE);
            case KEY_NUM6:
            case -4:
                return this.getKeyCode(RIGHT);
            case KEY_NUM8:
            case -2:
                return this.getKeyCode(DOWN);
            case -5:
                return this.getKeyCode(FIRE);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // A code of 0 is not forwarded.
        if((keyCode = this.mapKey(keyCode)) != 0) {
            this.scenes[this.currentScene].handleKey(keyCode);
        }

    }

    public final void keyReleased(int keyCode) {
        ;
    }

    /**
     * Performs one frame per call and reschedules itself at the end.
     */
    public final void run() {
        if(!this.stopped) {
            if(this.frameDelay > 0) {
                try {
                    Thread.currentThread();
                    Thread.sleep(this.frameDelay);
                } catch (Exception e) {
                    ;
                }
            } else {
                Thread.yield();
            }

            try {
                long now = System.currentTimeMillis();
                // a gap of more than a second is treated as a suspend and resume
                if(now - this.lastRunTime > 1000L) {
                    // Dating the pause to the last frame lets activate's onActivate subtract the
                    // whole gap; CountdownBar, for example, moves startTime by it.
                    this.pauseAt(this.lastRunTime);
                    this.activate(false, false);
                }

                this.lastRunTime = now;
                this.scenes[this.currentScene].update(now);
                this.repaint();
                // Rescheduling happens only after a successful update. If an exception occurs
                // first, the chain stops until showNotify starts a new one.
                BundleMidlet.display.callSerially(this);
            } catch (Exception e) {
                ;
            }
            Thread.yield();
        }
    }
}
