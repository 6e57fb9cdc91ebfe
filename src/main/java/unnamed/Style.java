package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The look and feel: draws backgrounds, borders, labels, check/radio marks, text areas,
 * dividers and scrollbars, and measures their preferred sizes.
 */
public class Style {
    private boolean transparent = true;
    private boolean rtl;

    /** false: backgrounds with some transparency are painted opaque. */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /** Right-to-left: alignments and East/West are mirrored. */
    public void setInverted(boolean rtl) {
        this.rtl = rtl;
    }

    public boolean isRtl() {
        return rtl;
    }

    /** Text colour of a component in its current state. */
    static int textColor(Component c) {
        LayoutParams s = c.getLayoutParams();
        if (!c.isEnabled()) {
            return 0x808080;
        }
        return c.isActive() ? s.fgSelectionColor : s.fgColor;
    }

    void drawBackground(Graphics g, Component c) {
        LayoutParams s = c.getLayoutParams();
        int x = c.getX() + s.getMargin(LayoutParams.LEFT);
        int y = c.getY() + s.getMargin(LayoutParams.TOP);
        int w = c.getWidth() - s.getMargin(LayoutParams.LEFT) - s.getMargin(LayoutParams.RIGHT);
        int h = c.getHeight() - s.getMargin(LayoutParams.TOP) - s.getMargin(LayoutParams.BOTTOM);
        if (w <= 0 || h <= 0) {
            return;
        }
        if (s.painter != null) {
            s.painter.paint(g, new Rect(x, y, w, h));
            return;
        }
        int alpha = s.opacity;
        if (c.isActive() && alpha == 0) {
            alpha = 255;
        }
        if (!transparent && alpha > 0) {
            alpha = 255;
        }
        if (alpha > 0) {
            g.setColor(c.isActive() ? s.bgSelectionColor : s.bgColor);
            g.fillRect(x, y, w, h, alpha);
        }
        g.drawImage(s.getBackgroundImage(w, h), x, y);
    }

    void drawBorder(Graphics g, Component c) {
        if (!c.isBordered()) {
            return;
        }
        LayoutParams s = c.getLayoutParams();
        int x = c.getX() + s.getMargin(LayoutParams.LEFT);
        int y = c.getY() + s.getMargin(LayoutParams.TOP);
        int w = c.getWidth() - s.getMargin(LayoutParams.LEFT) - s.getMargin(LayoutParams.RIGHT);
        int h = c.getHeight() - s.getMargin(LayoutParams.TOP) - s.getMargin(LayoutParams.BOTTOM);
        g.setColor(s.borderColor != -1 ? s.borderColor : textColor(c));
        g.drawRect(x, y, w - 1, h - 1);
    }

    Dimension getLabelSize(Label l) {
        LayoutParams s = l.getLayoutParams();
        Border font = s.getFont();
        String text = Factory.getInstance().localize(l.getText());
        Image icon = l.getIcon();
        int iw = icon == null ? 0 : icon.getWidth();
        int tw = font.stringWidth(text);
        int w = iw + tw + (iw > 0 && tw > 0 ? s.gap : 0);
        w = Math.max(w, l.getColumns() * font.getAdvance('W'));
        int h = Math.max(icon == null ? 0 : icon.getHeight(), font.getHeight() + 2 * s.lineGap);
        return new Dimension(w + l.insetWidth(), h + l.insetHeight());
    }

    void drawLabel(Graphics g, Label l) {
        LayoutParams s = l.getLayoutParams();
        drawIconText(g, l, l.getX() + s.getInset(LayoutParams.LEFT), l.getY() + s.getInset(LayoutParams.TOP),
                l.getWidth() - l.insetWidth(), l.getHeight() - l.insetHeight());
    }

    private void drawIconText(Graphics g, Label l, int x, int y, int w, int h) {
        LayoutParams s = l.getLayoutParams();
        Border font = s.getFont();
        String text = Factory.getInstance().localize(l.getText());
        Image icon = l.getIcon();
        int iw = icon == null ? 0 : icon.getWidth();
        int tw = font.stringWidth(text);
        int gap = iw > 0 && tw > 0 ? s.gap : 0;
        int total = iw + gap + tw;
        int align = s.alignment;
        if (rtl && align != 4) {
            align = align == 3 ? 1 : 3;
        }
        int left = x;
        if (align == 4) {
            left = x + (w - total) / 2;
        } else if (align == 3) {
            left = x + w - total;
        }
        if (icon != null) {
            g.drawImage(icon, left, y + (h - icon.getHeight()) / 2);
        }
        if (tw > 0) {
            g.setColor(textColor(l));
            g.setFont(font);
            g.drawString(text, left + iw + gap, y + (h - font.getHeight()) / 2);
        }
    }

    private static int markSize(Label l) {
        return Math.max(8, l.getLayoutParams().getFont().getHeight() - 4);
    }

    /** Preferred size of a check box or radio button: the mark, a gap, then icon and text. */
    Dimension getToggleSize(Label b) {
        Dimension d = getLabelSize(b);
        int mark = markSize(b);
        return new Dimension(d.getWidth() + mark + b.getLayoutParams().gap,
                Math.max(d.getHeight(), mark + b.insetHeight()));
    }

    /** Draws a check box (square, tick) or a radio button (round, dot) and the text. */
    void drawToggle(Graphics g, Label b, boolean checked, boolean round) {
        LayoutParams s = b.getLayoutParams();
        int x = b.getX() + s.getInset(LayoutParams.LEFT);
        int y = b.getY() + s.getInset(LayoutParams.TOP);
        int w = b.getWidth() - b.insetWidth();
        int h = b.getHeight() - b.insetHeight();
        int mark = markSize(b);
        int my = y + (h - mark) / 2;
        javax.microedition.lcdui.Graphics n = g.nativeGraphics;
        g.setColor(0xFFFFFF);
        if (round) {
            n.fillArc(x, my, mark, mark, 0, 360);
        } else {
            g.fillRect(x, my, mark, mark);
        }
        g.setColor(textColor(b));
        if (round) {
            n.drawArc(x, my, mark, mark, 0, 360);
            if (checked) {
                n.fillArc(x + 3, my + 3, mark - 5, mark - 5, 0, 360);
            }
        } else {
            g.drawRect(x, my, mark, mark);
            if (checked) {
                for (int i = 0; i < 2; i++) {
                    g.drawLine(x + 2, my + mark / 2 + i, x + mark / 3 + 1, my + mark - 3 + i);
                    g.drawLine(x + mark / 3 + 1, my + mark - 3 + i, x + mark - 2, my + 2 + i);
                }
            }
        }
        int gap = mark + s.gap;
        drawIconText(g, b, x + gap, y, w - gap, h);
    }

    void drawDivider(Graphics g, Divider d) {
        LayoutParams s = d.getLayoutParams();
        int x = d.getX() + s.getInset(LayoutParams.LEFT);
        int y = d.getY() + s.getInset(LayoutParams.TOP);
        g.setColor(s.fgColor);
        g.drawLine(x, y, x + d.getWidth() - d.insetWidth() - 1, y);
    }

    public int getScrollbarWidth() {
        return 4;
    }

    /** A vertical scrollbar at the right edge; the thumb starts at offset x height and is block x height long. */
    public void drawScrollbar(Graphics g, Component c, float offset, float block) {
        LayoutParams s = c.getLayoutParams();
        int w = getScrollbarWidth();
        int x = c.getX() + c.getWidth() - s.getMargin(LayoutParams.RIGHT) - w;
        int y = c.getY() + s.getMargin(LayoutParams.TOP);
        int h = c.getHeight() - s.getMargin(LayoutParams.TOP) - s.getMargin(LayoutParams.BOTTOM);
        g.setColor(0xDDDDDD);
        g.fillRect(x, y, w, h);
        g.setColor(0x666666);
        g.fillRect(x, y + (int) (offset * h), w, Math.max(4, (int) (block * h)));
    }

    /** The lines of a text area (stars for password fields), scrolled by its scrollY. */
    public void drawTextArea(Graphics g, TextArea ta) {
        LayoutParams s = ta.getLayoutParams();
        Border font = s.getFont();
        g.setFont(font);
        g.setColor(textColor(ta));
        int x = ta.getX() + s.getInset(LayoutParams.LEFT);
        int y = ta.getY() + s.getInset(LayoutParams.TOP) - ta.getScrollY();
        int lineH = font.getHeight() + ta.getPadding();
        int bottom = ta.getY() + ta.getHeight();
        boolean password = (ta.getConstraints() & TextField.PASSWORD) != 0;
        int count = ta.getLineCount();
        for (int i = 0; i < count && y + i * lineH < bottom; i++) {
            if (y + (i + 1) * lineH <= ta.getY()) {
                continue;
            }
            String line = ta.getLine(i);
            if (password) {
                StringBuffer stars = new StringBuffer();
                for (int k = 0; k < line.length(); k++) {
                    stars.append('*');
                }
                line = stars.toString();
            }
            g.drawString(line, x, y + i * lineH);
        }
    }

    /** Width of its columns ('W' wide), height of max(rows, lines) lines. */
    public Dimension getTextAreaSize(TextArea ta) {
        Border font = ta.getLayoutParams().getFont();
        int w = font.getAdvance('W') * ta.getColumns();
        // before the first layout the width is unknown and the wrap would be wrong
        int lines = ta.getWidth() > 0 ? ta.getLineCount() : 0;
        int h = Math.max(ta.getMaxRows(), lines) * (font.getHeight() + ta.getPadding());
        return new Dimension(w + ta.insetWidth(), h + ta.insetHeight());
    }
}
