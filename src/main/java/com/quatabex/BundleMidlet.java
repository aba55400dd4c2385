/*
 * Creates the Launcher on the first startApp, after publishing this MIDlet and its Display in
 * static fields, then forwards every start, pause and destroy to that same Launcher.
 */
package com.quatabex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Launcher;

/**
 * The gem game's MIDlet: creates the Launcher once and hands the lifecycle to it.
 */
public class BundleMidlet extends MIDlet {
    public static Display display;
    public static BundleMidlet instance;
    private Launcher launcher;

    protected void startApp() {
        // first is true only on the first startApp; later resumes reuse the existing Launcher and
        // tell activate so.
        boolean first = this.launcher == null;
        if (first) {
            instance = this;
            display = Display.getDisplay(this);
            this.launcher = new Launcher(this);
        }
        this.launcher.activate(first);
    }

    protected void pauseApp() {
        this.launcher.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        this.launcher.pauseGame();
    }
}
