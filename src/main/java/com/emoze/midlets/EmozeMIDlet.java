package com.emoze.midlets;

import javax.microedition.midlet.MIDlet;

import unnamed.MainGui;

/**
 * The application's MIDlet: the entry point the phone starts. It starts the
 * GUI once, on its own thread, and shuts the program down on request.
 */
public class EmozeMIDlet extends MIDlet {

    private static EmozeMIDlet instance;

    private boolean started;

    public EmozeMIDlet() {
        instance = this;
    }

    public static EmozeMIDlet getInstance() {
        return instance;
    }

    protected void startApp() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        new Thread(new Runnable() {
            public void run() {
                MainGui.initialize();
            }
        }).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the program. */
    public void shutdown() {
        destroyApp(true);
        notifyDestroyed();
    }
}
