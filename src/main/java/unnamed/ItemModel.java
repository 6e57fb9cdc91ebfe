package unnamed;

import java.util.Vector;

/**
 * A list model over a fixed set of items, with a selected row.
 */
public class ItemModel implements ListModel {
    final Vector items;
    int selectedIndex;
    private final Vector listeners = new Vector();
    final Vector observers = new Vector();

    public ItemModel(Vector items) {
        this.items = new Vector(items.size());
        for (int i = 0; i < items.size(); i++) {
            this.items.addElement(items.elementAt(i));
        }
    }

    public ItemModel(Object[] items) {
        this.items = new Vector(items.length);
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
    }

    public Object getItem(int index) {
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public int getCount() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        if (old != index) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ListListener) listeners.elementAt(i)).onSelectionChanged(old, index);
            }
        }
    }

    public void addListener(ListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(ListListener listener) {
        listeners.removeElement(listener);
    }

    public void addObserver(ListObserver observer) {
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    public void removeObserver(ListObserver observer) {
        observers.removeElement(observer);
    }
}
