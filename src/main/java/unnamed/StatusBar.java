package unnamed;

/**
 * A progress bar 0..100: the track image tiled across, the fill image tiled over the
 * done part, and the frame image at both ends.
 */
public class StatusBar extends Component {
    private final Image fill;
    private final Image track;
    private final Image frame;
    private byte status;

    public StatusBar(Image fill, Image track, Image frame) {
        this.fill = fill;
        this.track = track;
        this.frame = frame;
    }

    /** Progress in percent (clamped to 0..100); repaints. */
    public void setStatus(byte percent) {
        status = (byte) Math.max(0, Math.min(100, percent));
        clearLayout();
    }

    public byte getStatus() {
        return status;
    }

    protected String getComponentName() {
        return "StatusBar";
    }

    protected Dimension createRenderer() {
        int h = Math.max(height(fill), Math.max(height(track), height(frame)));
        return new Dimension(insetWidth() + 20, insetHeight() + Math.max(h, 6));
    }

    private static int height(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    public void paint(Graphics g) {
        LayoutParams s = getLayoutParams();
        int x = getX() + s.getInset(LayoutParams.LEFT);
        int y = getY() + s.getInset(LayoutParams.TOP);
        int w = getWidth() - insetWidth();
        int h = getHeight() - insetHeight();
        int done = w * status / 100;
        if (track == null || fill == null) {
            g.setColor(s.bgSelectionColor);
            g.fillRect(x, y, done, h);
            g.setColor(s.fgColor);
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }
        tile(g, track, x, y, w, h);
        tile(g, fill, x, y, done, h);
        if (frame != null) {
            g.drawImage(frame, x, y);
            g.drawImage(frame, x + w - frame.getWidth(), y);
        }
    }

    private static void tile(Graphics g, Image img, int x, int y, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int i = x; i < x + w; i += img.getWidth()) {
            g.drawImage(img, i, y + (h - img.getHeight()) / 2);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
