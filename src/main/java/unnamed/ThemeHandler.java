package unnamed;

/**
 * The application's look: scrollbars drawn with the theme's bar images and dividers with
 * the horizontal border image.
 */
public class ThemeHandler extends Style {
    private final Image track;
    private final Image thumb;
    private final Image borderH;

    /**
     * @param owner the application
     * @param track vertical bar image tiled along the scrollbar track
     * @param thumb vertical bar image tiled along the scrollbar thumb
     * @param borderH horizontal image tiled along dividers
     */
    public ThemeHandler(MainGui owner, Image track, Image thumb, Image borderH) {
        this.track = track;
        this.thumb = thumb;
        this.borderH = borderH;
    }

    public int getScrollbarWidth() {
        return 5;
    }

    public void drawScrollbar(Graphics g, Component c, float offset, float block) {
        if (track == null || thumb == null) {
            super.drawScrollbar(g, c, offset, block);
            return;
        }
        LayoutParams s = c.getLayoutParams();
        int w = getScrollbarWidth();
        int x = c.getX() + c.getWidth() - s.getMargin(LayoutParams.RIGHT) - w;
        int y = c.getY() + s.getMargin(LayoutParams.TOP);
        int h = c.getHeight() - s.getMargin(LayoutParams.TOP) - s.getMargin(LayoutParams.BOTTOM);
        tile(g, track, x, y, w, h, false);
        tile(g, thumb, x, y + (int) (offset * h), w, Math.max(4, (int) (block * h)), false);
    }

    void drawDivider(Graphics g, Divider d) {
        if (borderH == null) {
            super.drawDivider(g, d);
            return;
        }
        LayoutParams s = d.getLayoutParams();
        int x = d.getX() + s.getInset(LayoutParams.LEFT);
        int y = d.getY() + s.getInset(LayoutParams.TOP);
        tile(g, borderH, x, y, d.getWidth() - d.insetWidth(), Math.max(1, d.getHeight() - d.insetHeight()), true);
    }

    /** Repeats img over the area, along x (horizontal) or y. */
    private static void tile(Graphics g, Image img, int x, int y, int w, int h, boolean horizontal) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int step = Math.max(1, horizontal ? img.getWidth() : img.getHeight());
        int end = horizontal ? x + w : y + h;
        for (int p = horizontal ? x : y; p < end; p += step) {
            g.drawImage(img, horizontal ? p : x, horizontal ? y : p);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
