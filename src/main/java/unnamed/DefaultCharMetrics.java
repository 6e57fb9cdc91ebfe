package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A Border (font) backed by the phone's system font.
 */
final class DefaultCharMetrics extends Border {
    static final DefaultCharMetrics INSTANCE = new DefaultCharMetrics(Font.getDefaultFont());

    private final Font font;

    DefaultCharMetrics(int face, int style, int size) {
        this(Font.getFont(face, style, size));
    }

    private DefaultCharMetrics(Font font) {
        this.font = font;
    }

    public int getAdvance(char c) {
        return font.charWidth(c);
    }

    public int getHeight() {
        return font.getHeight();
    }

    void drawChar(Graphics g, char c, int x, int y) {
        g.nativeGraphics.setFont(font);
        g.nativeGraphics.drawChar(c, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    void drawChars(Graphics g, char[] chars, int offset, int len, int x, int y) {
        g.nativeGraphics.setFont(font);
        g.nativeGraphics.drawChars(chars, offset, len, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
}
