package unnamed;

import java.util.Vector;

/**
 * A container: a component holding children placed by a Layout. Children's x/y are relative
 * to the container; refresh(g) paints them. Lays out again lazily when sizes or children change.
 */
public class BorderPanel extends Component {
    private final Vector children = new Vector();
    private Layout layout;
    private boolean needsLayout = true;

    public BorderPanel() {
        this(new FlowLayout(2));
    }

    public BorderPanel(Layout layout) {
        this.layout = layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        setNeedsLayout(true);
    }

    public void add(Component c) {
        add(null, c);
    }

    /** Adds with a layout constraint ("North", "South", "East", "West", "Center"); replaces the old one. */
    public void add(String constraint, Component c) {
        if (c.parent != null) {
            c.parent.remove(c);
        }
        if (constraint != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (constraint.equals(getComponent(i).constraint)) {
                    remove(getComponent(i));
                }
            }
        }
        c.constraint = constraint;
        c.parent = this;
        children.addElement(c);
        setNeedsLayout(true);
        clearLayout();
    }

    public void remove(Component c) {
        if (children.removeElement(c)) {
            c.parent = null;
            c.constraint = null;
            setNeedsLayout(true);
            clearLayout();
        }
    }

    public int size() {
        return children.size();
    }

    public Component getComponent(int index) {
        return (Component) children.elementAt(index);
    }

    /** Lays the children out again now, and repaints. */
    public void invalidateLayout() {
        doLayout();
        clearLayout();
    }

    void doLayout() {
        needsLayout = false;
        for (int i = 0; i < children.size(); i++) {
            getComponent(i).initOnce();
        }
        layout.layoutContainer(this);
        setScrollY(Math.min(getScrollY(), Math.max(0, getScrollHeight() - getHeight())));
        for (int i = 0; i < children.size(); i++) {
            Component c = getComponent(i);
            if (c instanceof BorderPanel && ((BorderPanel) c).needsLayout) {
                ((BorderPanel) c).doLayout();
            }
        }
    }

    boolean needsLayout() {
        return needsLayout;
    }

    public void setSize(int w, int h) {
        if (w != getWidth() || h != getHeight()) {
            needsLayout = true;
        }
        super.setSize(w, h);
    }

    public void setNeedsLayout(boolean needed) {
        if (needed) {
            needsLayout = true;
        }
        super.setNeedsLayout(needed);
    }

    protected Dimension createRenderer() {
        Dimension d = layout.getPreferredSize(this);
        return new Dimension(d.getWidth() + insetWidth(), d.getHeight() + insetHeight());
    }

    protected String getComponentName() {
        return "Container";
    }

    public void paint(Graphics g) {
        refresh(g);
    }

    /** Paints the children (laying them out first when needed). */
    public void refresh(Graphics g) {
        if (needsLayout) {
            doLayout();
        }
        int dx = getX() - getScrollX();
        int dy = getY() - getScrollY();
        g.translate(dx, dy);
        int top = g.getClipY();
        int bottom = top + g.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            Component c = getComponent(i);
            if (c.getY() < bottom && c.getY() + c.getHeight() > top) {
                c.draw(g);
            }
        }
        g.translate(-dx, -dy);
    }
}
