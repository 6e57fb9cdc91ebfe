package unnamed;

/**
 * Equal cells, rows x cols, filled row by row (more rows are added when needed).
 */
public final class GridLayout extends Layout {
    private final int rows;
    private final int cols;

    public GridLayout(int rows, int cols) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
    }

    private int rowCount(BorderPanel parent) {
        return Math.max(rows, (parent.size() + cols - 1) / cols);
    }

    void layoutContainer(BorderPanel parent) {
        LayoutParams s = parent.getLayoutParams();
        int x = s.getInset(LayoutParams.LEFT);
        int y = s.getInset(LayoutParams.TOP);
        int cellW = (parent.getWidth() - parent.insetWidth()) / cols;
        int cellH = innerHeight(parent, getPreferredSize(parent).getHeight()) / rowCount(parent);
        for (int i = 0; i < parent.size(); i++) {
            Component c = parent.getComponent(i);
            c.setX(x + (i % cols) * cellW);
            c.setY(y + (i / cols) * cellH);
            c.setSize(cellW, cellH);
        }
    }

    Dimension getPreferredSize(BorderPanel parent) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.size(); i++) {
            Dimension d = parent.getComponent(i).getPreferredSize();
            w = Math.max(w, d.getWidth());
            h = Math.max(h, d.getHeight());
        }
        return new Dimension(w * cols, h * rowCount(parent));
    }
}
