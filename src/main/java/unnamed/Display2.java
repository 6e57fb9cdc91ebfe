package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The screen: a full-screen lcdui Canvas showing the current form, and the event-dispatch
 * thread (EDT) that runs key events and callSerially runnables one at a time and paints the
 * form into a back buffer that the Canvas shows.
 */
public final class Display2 implements Runnable, CommandListener {
    /** Lock of the event queue; waiters use wait(40) loops on it. */
    public static final Object LOCK = new Object();

    private static final Display2 INSTANCE = new Display2();
    private static final int KEY_PRESSED = 0;
    private static final int KEY_RELEASED = 1;

    private javax.microedition.lcdui.Display display;
    private ScreenCanvas canvas;
    private Thread edt;
    private final Vector queue = new Vector();
    private Runnable2 current;
    private boolean dirty;

    /** True while the event thread paints the current form. */
    private boolean painting;
    private final Object bufferLock = new Object();
    private javax.microedition.lcdui.Image buffer;
    private TextBox editor;
    private TextArea editTarget;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    private Display2() {
    }

    /** Creates the canvas, makes it current and starts the event thread. */
    public static void init(MIDlet midlet) {
        Display2 d = INSTANCE;
        if (d.canvas != null) {
            return;
        }
        d.display = javax.microedition.lcdui.Display.getDisplay(midlet);
        d.canvas = new ScreenCanvas(d);
        d.display.setCurrent(d.canvas);
        d.edt = new Thread(d, "EDT");
        d.edt.start();
    }

    public static Display2 getInstance() {
        return INSTANCE;
    }

    public int getWidth() {
        return canvas == null ? 0 : canvas.getWidth();
    }

    public int getHeight() {
        return canvas == null ? 0 : canvas.getHeight();
    }

    /** Canvas game action of a key (UP=1 LEFT=2 RIGHT=5 DOWN=6 FIRE=8), 0 when it has none. */
    public int getGameAction(int keyCode) {
        if (canvas == null) {
            return 0;
        }
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** True on phones with little heap (caches are kept small then). */
    public boolean isLowMemoryMode() {
        return Runtime.getRuntime().totalMemory() < 1024 * 1024;
    }

    public Runnable2 getCurrent() {
        return current;
    }

    /** Makes the form current: sized to the screen at 0,0, laid out, repainted. */
    public void show(Runnable2 form) {
        synchronized (LOCK) {
            current = form;
        }
        if (display != null && editor == null && display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        form.setX(0);
        form.setY(0);
        form.setSize(getWidth(), getHeight());
        form.initOnce();
        form.invalidateLayout();
        repaint();
    }

    public void repaint() {
        if (painting && isEdt()) {
            return;
        }
        synchronized (LOCK) {
            dirty = true;
            LOCK.notifyAll();
        }
    }

    /** Runs r later on the event thread. */
    public void callSerially(Runnable r) {
        post(r);
    }

    public boolean isEdt() {
        return Thread.currentThread() == edt;
    }

    /**
     * Returns when the dialog is ready. On the event thread it keeps processing events
     * meanwhile; elsewhere it waits.
     */
    public void waitFor(AsyncTask dialog) {
        if (isEdt()) {
            while (!dialog.isReady()) {
                pump();
            }
            return;
        }
        synchronized (LOCK) {
            while (!dialog.isReady()) {
                try {
                    LOCK.wait(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Edits the text area's text in the phone's TextBox; OK stores it and fires its listeners. */
    public void editText(TextArea ta, int maxSize, int constraint, String text) {
        if (display == null) {
            return;
        }
        String value = text == null ? "" : text;
        int max = Math.max(1, Math.max(maxSize, value.length()));
        TextBox box;
        try {
            box = new TextBox(null, value, max, constraint);
        } catch (IllegalArgumentException e) {
            // text not valid for the constraint (or constraint unsupported)
            try {
                box = new TextBox(null, "", max, constraint);
            } catch (IllegalArgumentException e2) {
                box = new TextBox(null, value, max, TextField.ANY);
            }
        }
        box.addCommand(okCommand);
        box.addCommand(cancelCommand);
        box.setCommandListener(this);
        editTarget = ta;
        editor = box;
        display.setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        if (d != editor) {
            return;
        }
        final TextArea target = editTarget;
        final String value = editor.getString();
        editor = null;
        editTarget = null;
        display.setCurrent(canvas);
        if (c == okCommand && target != null) {
            post(new Runnable() {
                public void run() {
                    target.setTextValue(value);
                    target.fireListeners();
                }
            });
        }
        repaint();
    }

    private void post(Object event) {
        synchronized (LOCK) {
            queue.addElement(event);
            LOCK.notifyAll();
        }
    }

    /** The event thread. */
    public void run() {
        while (true) {
            pump();
        }
    }

    /** Runs the next queued event (waiting up to 40 ms for one), then paints if needed. */
    private void pump() {
        Object event = null;
        synchronized (LOCK) {
            if (queue.isEmpty() && !dirty) {
                try {
                    LOCK.wait(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!queue.isEmpty()) {
                event = queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        if (event != null) {
            dispatch(event);
        }
        render();
    }

    private void dispatch(Object event) {
        try {
            if (event instanceof Runnable) {
                ((Runnable) event).run();
            } else {
                int[] key = (int[]) event;
                Runnable2 form = current;
                if (form != null) {
                    if (key[0] == KEY_PRESSED) {
                        form.handleKeyPress(key[1]);
                    } else {
                        form.handleKeyRelease(key[1]);
                    }
                }
                repaint();
            }
        } catch (Throwable t) {
            System.out.println("event failed: " + t);
            t.printStackTrace();
        }
    }

    /** Paints the current form into the back buffer and shows it. */
    private void render() {
        Runnable2 form;
        synchronized (LOCK) {
            if (!dirty || current == null || canvas == null) {
                return;
            }
            dirty = false;
            form = current;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        try {
            if (form.getWidth() != w || form.getHeight() != h) {
                form.setSize(w, h);
            }
            synchronized (bufferLock) {
                if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
                    buffer = javax.microedition.lcdui.Image.createImage(w, h);
                }
                Graphics g = new Graphics(buffer.getGraphics());
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, h);
                painting = true;
                try {
                    form.draw(g);
                } finally {
                    painting = false;
                }
            }
            if (form.needsLayout()) {
                // text wrapped to new widths during painting: lay out and paint once more
                repaint();
            }
        } catch (Throwable t) {
            System.out.println("paint failed: " + t);
            t.printStackTrace();
        }
        canvas.repaint();
    }

    void paintScreen(javax.microedition.lcdui.Graphics g) {
        synchronized (bufferLock) {
            if (buffer != null) {
                g.drawImage(buffer, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
            } else {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
            }
        }
    }

    void postKey(int type, int keyCode) {
        post(new int[] { type, keyCode });
    }

    /** The lcdui Canvas: forwards keys to the event thread and shows the back buffer. */
    private static final class ScreenCanvas extends Canvas {
        private final Display2 owner;

        ScreenCanvas(Display2 owner) {
            this.owner = owner;
            setFullScreenMode(true);
        }

        protected void paint(javax.microedition.lcdui.Graphics g) {
            owner.paintScreen(g);
        }

        protected void keyPressed(int keyCode) {
            owner.postKey(KEY_PRESSED, keyCode);
        }

        protected void keyRepeated(int keyCode) {
            int action = owner.getGameAction(keyCode);
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
                owner.postKey(KEY_PRESSED, keyCode);
            }
        }

        protected void keyReleased(int keyCode) {
            owner.postKey(KEY_RELEASED, keyCode);
        }

        protected void sizeChanged(int w, int h) {
            owner.repaint();
        }
    }
}
