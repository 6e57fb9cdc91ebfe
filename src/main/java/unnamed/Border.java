/*
 * Defines abstract font metrics and glyph drawing: subclasses supply the per-character advance,
 * the height and drawChar, while the shared code sums advances for widths and moves x by each
 * advance when drawing a run. register builds a GlyphCache from an atlas and character tables and
 * keeps it in a static Hashtable under a name for findByName; getInstance falls back to
 * DefaultCharMetrics.INSTANCE on first use.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Font metrics and glyph drawing. Named fonts are kept in a registry.
 */
public abstract class Border {
    private static Border instance;
    private static Hashtable registry = new Hashtable();

    protected Border() {
    }

    /**
     * Returns null for a name never registered; registering the same name again replaces the
     * earlier entry.
     */
    public static Border findByName(String name) {
        return (Border) registry.get(name);
    }

    public void setSpacing(byte spacing) {
    }

    public static Border register(String name, Image atlas, int[] charList, int[] charWidths, String chars) {
        GlyphCache metrics = new GlyphCache(atlas, charList, charWidths, chars);
        registry.put(name, metrics);
        return metrics;
    }

    public static Border create(int face, int style, int size) {
        return new DefaultCharMetrics(face, style, size);
    }

    /**
     * Example: three characters with advances 5, 6 and 4 give 15. offset plus length must stay
     * within the array.
     */
    public final int getCharsWidth(char[] chars, int offset, int length) {
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += this.getAdvance(chars[i + offset]);
        }
        return total;
    }

    public final int stringWidth(String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        return getCharsWidth(text.toCharArray(), 0, text.length());
    }

    public abstract int getAdvance(char c);

    public abstract int getHeight();

    abstract void drawChar(Graphics g, char c, int x, int y);

    public static Border getInstance() {
        if (instance == null) {
            instance = DefaultCharMetrics.INSTANCE;
        }
        return instance;
    }

    void drawChars(Graphics g, char[] chars, int offset, int len, int startX, int startY) {
        int i = 0;
        int x = startX;
        while (i < len) {
            char ch = chars[offset + i];
            drawChar(g, ch, x, startY);
            x += getAdvance(ch);
            i++;
        }
    }
}
