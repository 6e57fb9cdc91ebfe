package unnamed;

/**
 * Places children by constraint: "North"/"South" across the top/bottom at their preferred
 * height, "West"/"East" at their preferred width, "Center" takes the rest.
 */
public final class BorderLayout extends Layout {

    private static Component find(BorderPanel parent, String constraint) {
        Component found = null;
        for (int i = 0; i < parent.size(); i++) {
            Component c = parent.getComponent(i);
            if (constraint.equals(c.constraint) && c.isVisible()) {
                found = c;
            }
        }
        return found;
    }

    void layoutContainer(BorderPanel parent) {
        LayoutParams s = parent.getLayoutParams();
        int left = s.getInset(LayoutParams.LEFT);
        int top = s.getInset(LayoutParams.TOP);
        int right = left + parent.getWidth() - parent.insetWidth();
        int bottom = top + innerHeight(parent, getPreferredSize(parent).getHeight());
        Component north = find(parent, "North");
        Component south = find(parent, "South");
        Component west = find(parent, "West");
        Component east = find(parent, "East");
        if (Factory.getInstance().getLookAndFeel().isRtl()) {
            Component swap = west;
            west = east;
            east = swap;
        }
        Component center = find(parent, "Center");
        if (north != null) {
            int h = Math.min(north.getPreferredSize().getHeight(), bottom - top);
            place(north, left, top, right - left, h);
            top += h;
        }
        if (south != null) {
            int h = Math.min(south.getPreferredSize().getHeight(), bottom - top);
            place(south, left, bottom - h, right - left, h);
            bottom -= h;
        }
        if (west != null) {
            int w = Math.min(west.getPreferredSize().getWidth(), right - left);
            place(west, left, top, w, bottom - top);
            left += w;
        }
        if (east != null) {
            int w = Math.min(east.getPreferredSize().getWidth(), right - left);
            place(east, right - w, top, w, bottom - top);
            right -= w;
        }
        if (center != null) {
            place(center, left, top, right - left, bottom - top);
        }
    }

    private static void place(Component c, int x, int y, int w, int h) {
        c.setX(x);
        c.setY(y);
        c.setSize(Math.max(0, w), Math.max(0, h));
    }

    Dimension getPreferredSize(BorderPanel parent) {
        Dimension n = size(find(parent, "North"));
        Dimension s = size(find(parent, "South"));
        Dimension w = size(find(parent, "West"));
        Dimension e = size(find(parent, "East"));
        Dimension c = size(find(parent, "Center"));
        int width = Math.max(Math.max(n.getWidth(), s.getWidth()), w.getWidth() + c.getWidth() + e.getWidth());
        int height = n.getHeight() + s.getHeight() + Math.max(c.getHeight(), Math.max(w.getHeight(), e.getHeight()));
        return new Dimension(width, height);
    }

    private static Dimension size(Component c) {
        return c == null ? new Dimension() : c.getPreferredSize();
    }
}
