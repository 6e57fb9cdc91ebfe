package unnamed;

/**
 * Drawing surface of the toolkit: wraps an lcdui Graphics and draws text with a Border font.
 */
public final class Graphics {
    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;

    final javax.microedition.lcdui.Graphics nativeGraphics;
    private Border font;
    private javax.microedition.lcdui.Image alphaRow;
    private int alphaColor;

    Graphics(javax.microedition.lcdui.Graphics nativeGraphics) {
        this.nativeGraphics = nativeGraphics;
    }

    public void setColor(int rgb) {
        nativeGraphics.setColor(rgb & 0xFFFFFF);
    }

    public int getColor() {
        return nativeGraphics.getColor();
    }

    public void setFont(Border font) {
        this.font = font;
    }

    public Border getFont() {
        return font != null ? font : Border.getInstance();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        nativeGraphics.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
        nativeGraphics.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        nativeGraphics.fillRect(x, y, w, h);
    }

    /** Fills with the current colour at the given alpha (0 = nothing, 255 = opaque). */
    public void fillRect(int x, int y, int w, int h, int alpha) {
        if (alpha >= 255) {
            fillRect(x, y, w, h);
            return;
        }
        if (alpha <= 0) {
            return;
        }
        // only the part inside the clip is blended
        int x0 = Math.max(x, getClipX());
        int y0 = Math.max(y, getClipY());
        int x1 = Math.min(x + w, getClipX() + getClipWidth());
        int y1 = Math.min(y + h, getClipY() + getClipHeight());
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        int cw = x1 - x0;
        int argb = (alpha << 24) | (getColor() & 0xFFFFFF);
        // drawn as an image so that the pixels below are blended, also on mutable images
        if (alphaRow == null || alphaRow.getWidth() != cw || alphaColor != argb) {
            int[] pixels = new int[cw];
            for (int i = 0; i < cw; i++) {
                pixels[i] = argb;
            }
            alphaRow = javax.microedition.lcdui.Image.createRGBImage(pixels, cw, 1, true);
            alphaColor = argb;
        }
        for (int row = y0; row < y1; row++) {
            nativeGraphics.drawImage(alphaRow, x0, row, TOP_LEFT);
        }
    }

    public void drawString(String text, int x, int y) {
        if (text == null || text.length() == 0) {
            return;
        }
        char[] chars = text.toCharArray();
        getFont().drawChars(this, chars, 0, chars.length, x, y);
    }

    public void drawImage(Image img, int x, int y) {
        if (img != null) {
            nativeGraphics.drawImage(img.nativeImage, x, y, TOP_LEFT);
        }
    }

    public void translate(int x, int y) {
        nativeGraphics.translate(x, y);
    }

    public int getClipX() {
        return nativeGraphics.getClipX();
    }

    public int getClipY() {
        return nativeGraphics.getClipY();
    }

    public int getClipWidth() {
        return nativeGraphics.getClipWidth();
    }

    public int getClipHeight() {
        return nativeGraphics.getClipHeight();
    }

    public void clipRect(int x, int y, int w, int h) {
        nativeGraphics.clipRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        nativeGraphics.setClip(x, y, w, h);
    }

    /** Fills a rectangle with a linear gradient from startRGB to endRGB, left-right or top-down. */
    public void fillGradient(int startRGB, int endRGB, int x, int y, int w, int h, boolean horizontal) {
        int steps = horizontal ? w : h;
        if (steps <= 0) {
            return;
        }
        int sr = (startRGB >> 16) & 0xFF, sg = (startRGB >> 8) & 0xFF, sb = startRGB & 0xFF;
        int er = (endRGB >> 16) & 0xFF, eg = (endRGB >> 8) & 0xFF, eb = endRGB & 0xFF;
        for (int i = 0; i < steps; i++) {
            int r = sr + (er - sr) * i / steps;
            int gr = sg + (eg - sg) * i / steps;
            int b = sb + (eb - sb) * i / steps;
            nativeGraphics.setColor(r, gr, b);
            if (horizontal) {
                nativeGraphics.drawLine(x + i, y, x + i, y + h - 1);
            } else {
                nativeGraphics.drawLine(x, y + i, x + w - 1, y + i);
            }
        }
    }
}
