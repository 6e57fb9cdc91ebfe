package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

/**
 * A list component: draws the rows of its model through a {@link Listener}, moves the
 * selection with the arrow keys (scrolling to keep it visible) and tells its listeners
 * when FIRE is pressed on it.
 */
public class AccountRef extends Component {
    private ListModel model;
    private Listener renderer = new ListItemRenderer();
    private final Vector listeners = new Vector();
    private int style;
    private boolean horizontal;
    private boolean firePending;
    /** First visible pixel column of a horizontal list. */
    private int scrollX;
    /** The component last returned by the renderer (placed on its row before rendering). */
    private Component lastCell;

    public AccountRef(ListModel model) {
        this.model = model;
        // the selected row shows the focus; the list itself keeps its background
        LayoutParams style = getLayoutParams();
        style.bgSelectionColor = style.bgColor;
        model.addObserver(new ListObserver() {
            public void dataChanged(int type, int index) {
                onDataChanged();
            }
        });
    }

    public AccountRef(Object[] items) {
        this(new ItemModel(items));
    }

    protected String getComponentName() {
        return "List";
    }

    public void setRenderer(Listener renderer) {
        this.renderer = renderer;
        setNeedsLayout(true);
        clearLayout();
    }

    /** Adds a listener told with new EngineEvent(this) when FIRE is pressed on the list. */
    public void setListener(EventHandler listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /** List mode; 4: the selection wraps around at both ends. */
    public void setStyle(int style) {
        this.style = style;
    }

    /** A horizontal list (tabs) moves with LEFT/RIGHT instead of UP/DOWN. */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        setNeedsLayout(true);
    }

    boolean isHorizontal() {
        return horizontal;
    }

    public ListModel getItems() {
        return model;
    }

    public int getCount() {
        return model.getCount();
    }

    /** The selected item, or null when nothing valid is selected. */
    public Object getSelectedItem() {
        int index = model.getSelectedIndex();
        return index >= 0 && index < model.getCount() ? model.getItem(index) : null;
    }

    private void onDataChanged() {
        int count = model.getCount();
        if (count > 0 && model.getSelectedIndex() >= count) {
            model.setSelectedIndex(count - 1);
        }
        setNeedsLayout(true);
        scrollToSelection();
        clearLayout();
    }

    /**
     * Moves the selection by delta rows. Returns false when it cannot move (empty list, or
     * an end of a list that does not wrap).
     */
    boolean moveSelection(int delta) {
        int count = model.getCount();
        if (count == 0 || !isEnabled()) {
            return false;
        }
        int old = model.getSelectedIndex();
        int next = old < 0 || old >= count ? (delta > 0 ? 0 : count - 1) : old + delta;
        if (next < 0 || next >= count) {
            if (style != 4) {
                return false;
            }
            next = (next + count) % count;
        }
        if (next == old) {
            return false;
        }
        model.setSelectedIndex(next);
        scrollToSelection();
        clearLayout();
        return true;
    }

    public void handleKeyPress(int keyCode) {
        int action = Display2.getInstance().getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            firePending = true;
        } else if (action == (horizontal ? Canvas.LEFT : Canvas.UP)) {
            moveSelection(-1);
        } else if (action == (horizontal ? Canvas.RIGHT : Canvas.DOWN)) {
            moveSelection(1);
        } else {
            super.handleKeyPress(keyCode);
        }
    }

    public void handleKeyRelease(int keyCode) {
        if (Display2.getInstance().getGameAction(keyCode) == Canvas.FIRE && firePending) {
            firePending = false;
            if (isEnabled() && model.getCount() > 0) {
                fireListeners();
            }
        }
    }

    private void fireListeners() {
        EngineEvent event = new EngineEvent(this);
        Object[] all = new Object[listeners.size()];
        listeners.copyInto(all);
        for (int i = 0; i < all.length; i++) {
            ((EventHandler) all[i]).onEvent(event);
        }
    }

    /** Height of one row: the taller of the selected row and an unselected one. */
    private int rowHeight() {
        int h = 0;
        int count = model.getCount();
        if (count > 0) {
            int index = Math.max(0, Math.min(model.getSelectedIndex(), count - 1));
            h = Math.max(measure(index, false).getHeight(), measure(index, true).getHeight());
        }
        return Math.max(h, 1);
    }

    /** Width of one cell of a horizontal list. */
    private int cellWidth() {
        int count = model.getCount();
        if (count == 0) {
            return 1;
        }
        int index = Math.max(0, Math.min(model.getSelectedIndex(), count - 1));
        int w = Math.max(measure(index, false).getWidth(), measure(index, true).getWidth());
        return Math.max(Math.max(w, getWidth() / count), 1);
    }

    private Dimension measure(int index, boolean selected) {
        Component cell = renderer.renderItem(this, model.getItem(index), index, selected);
        if (cell == null) {
            return new Dimension(0, 0);
        }
        cell.setNeedsLayout(true);
        return cell.getPreferredSize();
    }

    protected Dimension createPeer() {
        int count = model.getCount();
        if (count == 0) {
            return new Dimension(insetWidth(), insetHeight());
        }
        int index = Math.max(0, Math.min(model.getSelectedIndex(), count - 1));
        Dimension cell = measure(index, true);
        int rowH = rowHeight();
        if (horizontal) {
            return new Dimension(cell.getWidth() * count + insetWidth(), rowH + insetHeight());
        }
        return new Dimension(cell.getWidth() + insetWidth(), rowH * count + insetHeight());
    }

    /** Scrolls so that the selected row is visible. */
    private void scrollToSelection() {
        int index = model.getSelectedIndex();
        if (index < 0 || index >= model.getCount()) {
            return;
        }
        if (horizontal) {
            int cw = cellWidth();
            int left = index * cw;
            if (left < scrollX) {
                scrollX = left;
            } else if (left + cw > scrollX + getWidth()) {
                scrollX = left + cw - getWidth();
            }
            scrollX = Math.max(0, Math.min(scrollX, cw * model.getCount() - getWidth()));
            return;
        }
        int rowH = rowHeight();
        int top = index * rowH;
        int scroll = getScrollY();
        if (top < scroll) {
            scroll = top;
        } else if (top + rowH > scroll + getHeight()) {
            scroll = top + rowH - getHeight();
        }
        setScrollY(Math.min(scroll, Math.max(0, rowH * model.getCount() - getHeight())));
    }

    public void paint(Graphics g) {
        int count = model.getCount();
        if (count == 0) {
            return;
        }
        int selected = model.getSelectedIndex();
        int rowH = rowHeight();
        if (horizontal) {
            int cw = cellWidth();
            scrollX = Math.max(0, Math.min(scrollX, cw * count - getWidth()));
            int first = scrollX / cw;
            for (int i = first, x = getX() + first * cw - scrollX; i < count && x < getX() + getWidth(); i++, x += cw) {
                paintRow(g, i, i == selected, x, getY(), cw, getHeight());
            }
            return;
        }
        int scroll = Math.max(0, Math.min(getScrollY(), rowH * count - getHeight()));
        if (scroll != getScrollY()) {
            setScrollY(scroll);
        }
        int first = scroll / rowH;
        for (int i = first, y = getY() + first * rowH - scroll; i < count && y < getY() + getHeight(); i++, y += rowH) {
            paintRow(g, i, i == selected, getX(), y, getWidth(), rowH);
        }
    }

    private void paintRow(Graphics g, int index, boolean selected, int x, int y, int w, int h) {
        if (selected) {
            Component focus = renderer.renderHighlight(this);
            if (focus != null) {
                place(focus, x, y, w, h);
                focus.draw(g);
            }
        }
        if (lastCell != null) {
            place(lastCell, x, y, w, h);
        }
        Component cell = renderer.renderItem(this, model.getItem(index), index, selected);
        if (cell != null) {
            lastCell = cell;
            place(cell, x, y, w, h);
            cell.draw(g);
        }
    }

    private static void place(Component cell, int x, int y, int w, int h) {
        cell.setX(x);
        cell.setY(y);
        cell.setSize(w, h);
        if (cell instanceof BorderPanel) {
            // lay the cell out for this row (no repaint: the list is being painted)
            ((BorderPanel) cell).doLayout();
        }
    }
}
