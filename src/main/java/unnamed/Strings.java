/*
 * Loads a table of key=value text entries from a resource named strings.txt, chosen by locale, and
 * exposes each needed entry as a static constant. The first call to get builds the single
 * instance, so the field initializers and the static block below all read from one table loaded on
 * demand. openResource tries a language-prefixed file before the plain one. Each entry is read
 * byte by byte, up to '=' for the key and up to a newline for the value. A key absent from the
 * file yields null.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

final class Strings
{
	
    public static final String readyMessage = get("READY");
	
    public static final String noMovesMessage = get("NO_MOVES");
	
    public static final String gameOverMessage = get("GAME_OVER");
	
    public static final String scoreTitle = get("SCORE_TITLE");
	
    public static final String scoreText = get("SCORE_TEXT");
	
    public static final String scoreMatches = get("SCORE_MATCHES");
	
    public static final String scoreCascades = get("SCORE_CASCADES");
	
    public static final String scoreLongest = get("SCORE_LONGEST");
	
    public static final String errorTitle = get("ERROR_TITLE");
	
    public static final String loadingText;
	
    public static final String rmsFailureText;
	
    public static final String cancelSoftkey;
	
    public static final String noSoftkey;
	
    public static final String selectSoftkey;
	
    public static final String backSoftkey;
	
    public static final String exitSoftkey;
	
    public static final String buySoftkey;
	
    public static final String resetSoftkey;
	
    public static final String resetMessage;
	
    public static final String helpTitle;
	
    public static final String startFailure;
	
    public static final String exitTitle;
	
    public static final String exitMessage;
	
    public static final String creditsTitle;
	
    public static final String demoOver;
	
    public static final String optionHint;
	
    public static final String optionSound;
	
    public static final String optionVibrate;
	
    public static final String optionTitle;
	
    public static final String pauseResume;
	
    public static final String pauseOption;
	
    public static final String pauseHelp;
	
    public static final String pauseExit;
	
    public static final String pauseTitle;
	
    public static final String pressMessage1;
	
    public static final String pressMessage2;
	
    private static Strings instance;
	
    private final Hashtable strings;

    static {
        get("WAIT_TITLE");
        get("SUPPORT_TITLE");
        // The get calls without an assignment in this block read entries whose values are not
        // kept.
        loadingText = get("LOADING");
        rmsFailureText = get("RMS_FAILURE");
        get("VERSION_PREFIX");
        get("LIBRARY_PREFIX");
        get("OK_SOFTKEY");
        cancelSoftkey = get("CANCEL_SOFTKEY");
        get("YES_SOFTKEY");
        noSoftkey = get("NO_SOFTKEY");
        selectSoftkey = get("SELECT_SOFTKEY");
        backSoftkey = get("BACK_SOFTKEY");
        get("HELP_SOFTKEY");
        exitSoftkey = get("EXIT_SOFTKEY");
        buySoftkey = get("BUY_SOFTKEY");
        get("SAVE_SOFTKEY");
        resetSoftkey = get("RESET_SOFTKEY");
        resetMessage = get("RESET_MESSAGE");
        helpTitle = get("HELP_TITLE");
        startFailure = get("START_FAILURE");
        exitTitle = get("EXIT_TITLE");
        exitMessage = get("EXIT_MESSAGE");
        get("EXIT_CONFIRM");
        creditsTitle = get("CREDITS_TITLE");
        demoOver = get("DEMO_OVER");
        optionHint = get("OPTION_HINT");
        optionSound = get("OPTION_SOUND");
        optionVibrate = get("OPTION_VIBRATE");
        get("OPTION_FUNLIGHTS");
        optionTitle = get("OPTION_TITLE");
        pauseResume = get("PAUSE_RESUME");
        get("PAUSE_RESTART");
        pauseOption = get("PAUSE_OPTION");
        pauseHelp = get("PAUSE_HELP");
        pauseExit = get("PAUSE_EXIT");
        pauseTitle = get("PAUSE_TITLE");
        get("PAUSE_SOFTKEY");
        pressMessage1 = get("PRESS_MESSAGE1");
        pressMessage2 = get("PRESS_MESSAGE2");
    }

    private Strings(String resourceName) {
        this.strings = new Hashtable();
        try {
            // A value ends only at a newline, so an entry is stored only if its line ends with
            // one. An EOF inside a key or value ends reading and drops that partial entry.
            DataInputStream in = new DataInputStream(openResource(resourceName, true));
            boolean running = true;
            while (running) {
                try {
                    String key = readField(in, '=', false);
                    String value = readField(in, '\n', true);
                    this.strings.put(key, value);
                    Thread.yield();
                }
                catch (EOFException e) {
                    running = false;
                }
            }
            in.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static InputStream openResource(String resourceName, boolean showErrors) {
        InputStream in;
        // With a locale such as de-DE, the path /de-strings.txt is tried first, then /strings.txt.
        // A resource found under neither path gives null.
        if ((in = resourceName.getClass().getResourceAsStream(new StringBuffer().append("/").append(getLocalePrefix()).append(resourceName).toString())) == null) {
            in = resourceName.getClass().getResourceAsStream(new StringBuffer().append("/").append(resourceName).toString());
        }
        return in;
    }

    public static String getLocalePrefix() {
        String prefix = "";
        try {
            String locale = System.getProperty("microedition.locale");
            String override;
            // A non-empty AppBase.localeOverride replaces the device locale.
            if ((override = AppBase.localeOverride) != null && !override.equals("")) {
                locale = override;
            }
            String language;
            // Only the first two letters of the locale are used. A null or shorter locale throws
            // inside this block and gives the empty prefix.
            if ((language = locale.substring(0, 2)).equals("en")) {
                prefix = "";
            } else {
                prefix = new StringBuffer().append(language).append("-").toString();
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append(" I am in Exception ").append(e).toString());
            prefix = "";
        }
        return prefix;
    }

    public static void ensureLoaded() {
        if (instance == null) {
            instance = new Strings("strings.txt");
        }
    }

    public static String get(String key) {
        ensureLoaded();
        return (String) instance.strings.get(key);
    }

    private static String readField(DataInput in, char separator, boolean processEscapes) throws IOException {
        StringBuffer buffer = new StringBuffer();
        char ch;
        // The separator is consumed but not stored. Reading past the end makes readByte throw
        // EOFException, which the constructor uses to stop.
        for (ch = readChar(in); ch != separator; ch = readChar(in)) {
            buffer.append(ch);
        }
        String result;
        // trim also removes a carriage return, so files with CR LF line endings give the same keys
        // and values.
        String trimmed = (result = buffer.toString()) != null ? result.trim() : null;
        if (processEscapes && trimmed != null) {
            // Values turn '_' into a space and '|' into a newline; keys are kept as read.
            return trimmed.replace('_', ' ').replace('|', '\n');
        }
        return trimmed;
    }

    public static char readChar(DataInput in) throws IOException {
        // Each byte becomes one char from 0 to 255, so byte -23 gives char 233, and multi-byte
        // encodings are not combined.
        int b = in.readByte();
        if (b < 0) {
            b += 256;
        }
        return (char) b;
    }
}
