package unnamed;

/**
 * A dialog: a screen drawn in a box over the screen that was current when it opened.
 * It closes when one of its commands is pressed and gives that command back.
 */
public class AsyncTask extends Runnable2 {
    private Runnable2 previous;
    private boolean ready = true;
    /** The command that closed the dialog. */
    LabeledItem result;

    public AsyncTask() {
        decorated = false;
    }

    protected String getComponentName() {
        return "Dialog";
    }

    /** True once the dialog has closed (or before it is opened). */
    public boolean isReady() {
        return ready;
    }

    /** The body of the dialog. */
    public Component getComponent() {
        return getContentPanel();
    }

    /**
     * Shows the dialog with the given margins from the screen edges and waits until it
     * closes; returns the command that closed it (null when none did).
     */
    public LabeledItem layoutItem(int top, int bottom, int left, int right, boolean includeTitle) {
        open(top, bottom, left, right, includeTitle);
        Display2.getInstance().waitFor(this);
        return result;
    }

    /** Shows the dialog without waiting. */
    void open(int top, int bottom, int left, int right, boolean includeTitle) {
        marginTop = top;
        marginBottom = bottom;
        marginLeft = left;
        marginRight = right;
        titleVisible = includeTitle;
        result = null;
        ready = false;
        Runnable2 current = Display2.getInstance().getCurrent();
        if (current != this) {
            previous = current;
        }
        show();
    }

    /** Shows the dialog centred with a body of the given height, without waiting. */
    void openCentered(int bodyHeight) {
        Display2 d = Display2.getInstance();
        build();
        int side = Math.max(4, d.getWidth() / 20);
        int head = getHeader().isVisible() ? getHeader().getPreferredSize().getHeight() : 0;
        int foot = getFooter().isVisible() ? getFooter().getPreferredSize().getHeight() : 0;
        int room = d.getHeight() - foot;
        int height = Math.min(room - 2 * side, head + bodyHeight);
        int top = Math.max(side, (room - height) / 2);
        open(top, d.getHeight() - top - height, side, side, titleVisible);
    }

    /** Closes the dialog with the given result and shows the screen below again. */
    void close(LabeledItem pressed) {
        if (ready) {
            return;
        }
        result = pressed;
        ready = true;
        if (Display2.getInstance().getCurrent() == this && previous != null) {
            Display2.getInstance().show(previous);
        }
        synchronized (Display2.LOCK) {
            Display2.LOCK.notifyAll();
        }
    }

    /** A pressed command closes the dialog. */
    void fireCommand(LabeledItem cmd) {
        close(cmd);
    }

    public void paint(Graphics g) {
        if (previous != null) {
            previous.draw(g);
        }
        g.setColor(0x000000);
        g.fillRect(getX(), getY(), getWidth(), getHeight(), 96);
        LayoutParams style = getLayoutParams();
        int x = getX() + marginLeft;
        int y = getY() + frameTop();
        int w = getWidth() - marginLeft - marginRight;
        int h = frameHeight();
        g.setColor(style.bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(style.borderColor != -1 ? style.borderColor : 0x404040);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        super.paint(g);
    }
}
