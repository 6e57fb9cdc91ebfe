package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Base of all widgets: bounds relative to the parent, style, focus, keys, scrolling,
 * preferred size and the paint chain draw -> paintComponent -> paint.
 */
public class Component {
    private int x;
    private int y;
    private int width;
    private int height;
    private int widthHint;
    private int scrollX;
    private int scrollY;
    BorderPanel parent;
    String constraint;
    private LayoutParams style;
    private Dimension preferred;
    private boolean focusable;

    private Component nextDown, nextUp, nextRight;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean focused;
    private boolean handlesInput;
    private boolean scrollContent;
    private boolean bordered;
    private boolean initialized;

    public BorderPanel getParent() {
        return parent;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /** Sets the width; it also becomes the preferred width layouts give this component. */
    public void setWidth(int w) {
        widthHint = w;
        preferred = null;
        setSize(w, height);
    }

    public void setHeight(int h) {
        setSize(width, h);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Position on the screen (for scrolling and hit tests). */
    public int getAbsoluteX() {
        return parent == null ? x : parent.getAbsoluteX() - parent.getScrollX() + x;
    }

    public int getAbsoluteY() {
        return parent == null ? y : parent.getAbsoluteY() - parent.getScrollY() + y;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /** Height of the content, which scrolls when taller than the component. */
    int getScrollHeight() {
        return getPreferredSize().getHeight();
    }

    /** True when the content scrolls here: setScrollable(true) and taller than the component. */
    boolean canScrollY() {
        return scrollContent && getScrollHeight() > height;
    }

    /** Scrolls so that r (in coordSpace's content coordinates) becomes visible, here or in a parent. */
    public void scrollRectToVisible(Rect r, Component coordSpace) {
        int rx = r.getX();
        int ry = r.getY();
        if (coordSpace != this && coordSpace != null) {
            rx += coordSpace.getAbsoluteX() - coordSpace.scrollX - getAbsoluteX() + scrollX;
            ry += coordSpace.getAbsoluteY() - coordSpace.scrollY - getAbsoluteY() + scrollY;
        }
        if (canScrollY()) {
            int top = scrollY;
            if (ry < top) {
                top = ry;
            } else if (ry + r.getHeight() > top + height) {
                top = ry + r.getHeight() - height;
            }
            top = Math.max(0, Math.min(top, getScrollHeight() - height));
            if (top != scrollY) {
                scrollY = top;
                clearLayout();
            }
        } else if (parent != null) {
            parent.scrollRectToVisible(new Rect(x + rx - scrollX, y + ry - scrollY, r.getWidth(), r.getHeight()), parent);
        }
    }

    void setScrollY(int value) {
        scrollY = Math.max(0, value);
    }

    /** The style of this component, made from the theme for typeName() on first use. */
    public LayoutParams getLayoutParams() {
        if (style == null) {
            style = Factory.getInstance().getComponentStyle(typeName());
        }
        return style;
    }

    /** Replaces the style (it may be shared between components). */
    public void setLayout(LayoutParams params) {
        style = params;
        setNeedsLayout(true);
    }

    /** The theme UIID. */
    protected String typeName() {
        return getComponentName();
    }

    protected String getComponentName() {
        return "Component";
    }

    /** Preferred size (cached); an explicit width hint wins over the computed width. */
    public Dimension getPreferredSize() {
        if (preferred == null) {
            Dimension d = createPeer();
            int hint = getLayoutParams().getWidth() > 0 ? getLayoutParams().getWidth() : widthHint;
            preferred = hint > 0 ? new Dimension(hint, d.getHeight()) : d;
        }
        return preferred;
    }

    protected Dimension createPeer() {
        return createRenderer();
    }

    protected Dimension createRenderer() {
        return new Dimension(insetWidth(), insetHeight());
    }

    int insetWidth() {
        LayoutParams s = getLayoutParams();
        return s.getInset(LayoutParams.LEFT) + s.getInset(LayoutParams.RIGHT);
    }

    int insetHeight() {
        LayoutParams s = getLayoutParams();
        return s.getInset(LayoutParams.TOP) + s.getInset(LayoutParams.BOTTOM);
    }

    /** Drops the cached preferred size (also of the parents, which lay out again). */
    public void setNeedsLayout(boolean needed) {
        if (needed) {
            preferred = null;
            if (parent != null) {
                parent.setNeedsLayout(true);
            }
        }
    }

    /** Calls onLayout() the first time. */
    final void initOnce() {
        if (!initialized) {
            initialized = true;
            onLayout();
        }
    }

    /** Called once before the component is first laid out and shown. */
    void onLayout() {
    }

    public boolean isFocusable() {
        return focusable && enabled && visible;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /** The component DOWN moves the focus to from here (null: the next one in order). */
    public void setInputField(Component c) {
        nextDown = c;
    }

    /** The component UP moves the focus to from here (null: the previous one in order). */
    public void setNextField(Component c) {
        nextUp = c;
    }

    /** The component RIGHT moves the focus to from here. */
    public void setTextField(Component c) {
        nextRight = c;
    }

    /** The focus target of a game action set by the three methods above, or null. */
    Component nextFocus(int action) {
        return action == Canvas.DOWN ? nextDown : action == Canvas.UP ? nextUp : action == Canvas.RIGHT ? nextRight : null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            setNeedsLayout(true);
            clearLayout();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled && focused) {
                setFocused(false);
            }
            clearLayout();
        }
    }

    /** Gives or takes the focus; the focused component paints with the selection colours. */
    public void setFocused(boolean focus) {
        if (focused == focus) {
            return;
        }
        focused = focus;
        if (focus) {
            updateScrollState();
            if (parent != null) {
                parent.scrollRectToVisible(new Rect(x, y, width, height), parent);
            }
        } else {
            onHide();
        }
        clearLayout();
    }

    /** True while this component has the focus. */
    public boolean isActive() {
        return focused;
    }

    /** Focus gained. */
    void updateScrollState() {
    }

    /** Focus lost. */
    void onHide() {
    }

    /** True while the component takes UP/DOWN itself. */
    boolean handlesInput() {
        return handlesInput;
    }

    void setHandlesInput(boolean handles) {
        handlesInput = handles;
    }

    /** Marks a container whose content scrolls when taller than it. */
    public void setScrollable(boolean scrollable) {
        scrollContent = scrollable;
    }

    boolean isScrollContent() {
        return scrollContent;
    }

    /** Draws (or not) a 1 pixel line border. */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    boolean isBordered() {
        return bordered || getLayoutParams().borderColor != -1;
    }

    public void handleKeyPress(int keyCode) {
        onKey(keyCode);
    }

    public void onKey(int keyCode) {
    }

    public void handleKeyRelease(int keyCode) {
    }

    /** Fire / clicked on the focused component. */
    protected void refresh() {
    }

    /** Whether FIRE on this component is routed to refresh(). */
    protected boolean isScrollable() {
        return false;
    }

    /** Requests a repaint. */
    public void clearLayout() {
        Display2.getInstance().repaint();
    }

    /** Full paint: background, content, scrollbar, border; clipped to the bounds. */
    public void draw(Graphics g) {
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            Style look = Factory.getInstance().getLookAndFeel();
            look.drawBackground(g, this);
            paintComponent(g);
            if (canScrollY()) {
                paintScrollbar(g);
            }
            look.drawBorder(g, this);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void paintComponent(Graphics g) {
        paint(g);
    }

    /** The content of the component. */
    public void paint(Graphics g) {
    }

    protected void paintScrollbar(Graphics g) {
        float total = getScrollHeight();
        Factory.getInstance().getLookAndFeel().drawScrollbar(g, this, scrollY / total, height / total);
    }
}
