package unnamed;

/**
 * A box layout: 1 = children in a horizontal row at their preferred widths and full height,
 * 2 = children stacked vertically at full width and their preferred heights.
 */
public final class FlowLayout extends Layout {
    private final int axis;

    public FlowLayout(int axis) {
        this.axis = axis;
    }

    void layoutContainer(BorderPanel parent) {
        LayoutParams s = parent.getLayoutParams();
        int x = s.getInset(LayoutParams.LEFT);
        int y = s.getInset(LayoutParams.TOP);
        int w = parent.getWidth() - parent.insetWidth();
        int h = innerHeight(parent, 0);
        int right = x + w;
        for (int i = 0; i < parent.size(); i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible()) {
                c.setSize(0, 0);
                continue;
            }
            Dimension d = c.getPreferredSize();
            c.setX(x);
            c.setY(y);
            if (axis == 1) {
                int cw = Math.max(0, Math.min(d.getWidth(), right - x));
                c.setSize(cw, h);
                x += cw;
            } else {
                c.setSize(w, d.getHeight());
                y += d.getHeight();
            }
        }
    }

    Dimension getPreferredSize(BorderPanel parent) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.size(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                if (axis == 1) {
                    w += d.getWidth();
                    h = Math.max(h, d.getHeight());
                } else {
                    w = Math.max(w, d.getWidth());
                    h += d.getHeight();
                }
            }
        }
        return new Dimension(w, h);
    }
}
