package unnamed;

/**
 * The look of one component: colours, background, font, padding, margin, alignment.
 * Sides are TOP=0, LEFT=1, BOTTOM=2, RIGHT=3; alignment 0/1 left, 4 center, 3 right.
 */
public final class LayoutParams {
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;

    int fgColor;
    int bgColor = 0xFFFFFF;
    int fgSelectionColor;
    int bgSelectionColor = 0x82CEDE;
    int opacity;
    private boolean opacityOverridden;
    int borderColor = -1;
    private Border font;
    private final int[] padding = new int[4];
    private final int[] margin = new int[4];
    int alignment;
    int gap = 2;
    int lineGap;
    private int width;
    private Image bgImage;
    private Image scaledBg;
    Callback painter;

    public void setBackground(int rgb) {
        bgColor = rgb;
    }

    public void setTextColor(int rgb) {
        fgColor = rgb;
    }

    /**
     * Background alpha 0..255. A value set with override = true is kept against later
     * calls with override = false (e.g. a list renderer toggling its selection look).
     */
    public void setOpacity(int alpha, boolean override) {
        if (override || !opacityOverridden) {
            opacity = Math.max(0, Math.min(255, alpha));
            opacityOverridden |= override;
        }
    }

    /** Sets the font. */
    public void setFont(Border font) {
        this.font = font;
    }

    public Border getFont() {
        return font != null ? font : Border.getInstance();
    }

    public void setPadding(int top, int bottom, int left, int right) {
        padding[TOP] = top;
        padding[BOTTOM] = bottom;
        padding[LEFT] = left;
        padding[RIGHT] = right;
    }

    public void setPadding(int side, int value) {
        padding[side] = value;
    }

    public void setPadding(int all) {
        setPadding(all, all, all, all);
    }

    public int getPadding(int side) {
        return padding[side];
    }

    public void setMargin(int top, int bottom, int left, int right) {
        margin[TOP] = top;
        margin[BOTTOM] = bottom;
        margin[LEFT] = left;
        margin[RIGHT] = right;
    }

    public void setMargin(int side, int value) {
        margin[side] = value;
    }

    public void setMargin(int all) {
        setMargin(all, all, all, all);
    }

    public int getMargin(int side) {
        return margin[side];
    }

    /** Margin plus padding on one side. */
    int getInset(int side) {
        return margin[side] + padding[side];
    }

    public void setAlignment(int align) {
        alignment = align;
    }

    /** Gap between icon and text. */
    public void setSpacing(int gap) {
        this.gap = gap;
    }

    /** Gap between icon and text, and extra space above and below the text line. */
    public void setSpacing(int gap, int lineGap) {
        this.gap = gap;
        this.lineGap = lineGap;
    }

    /** Background colour of the focused (selected) state. */
    public void setHighlightColor(int rgb) {
        bgSelectionColor = rgb;
    }

    public int getHighlightColor() {
        return bgSelectionColor;
    }

    /** A 1 pixel line border in this colour (-1 = none). */
    public void setBorderColor(int rgb) {
        borderColor = rgb;
    }

    /** Preferred width hint, 0 = unset. */
    public void setWidth(int w) {
        width = w;
    }

    public int getWidth() {
        return width;
    }

    /** Background image, stretched over the background area (null clears it). */
    public void setBackgroundImage(Image img) {
        if (img != bgImage) {
            bgImage = img;
            scaledBg = null;
        }
    }

    Image getBackgroundImage(int w, int h) {
        if (bgImage == null) {
            return null;
        }
        if (scaledBg == null || scaledBg.getWidth() != w || scaledBg.getHeight() != h) {
            scaledBg = bgImage.scale(w, h);
        }
        return scaledBg;
    }

    /** Background painter used instead of colour and image. */
    public void setCallback(Callback painter) {
        this.painter = painter;
    }
}
