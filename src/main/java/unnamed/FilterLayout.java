package unnamed;

import com.emoze.util.Contact;

import java.util.Vector;

/**
 * List model of the contact picker: the contacts whose name or address contains the
 * search text.
 */
final class FilterLayout implements ListModel {
    private final Vector contacts;
    private final Vector shown = new Vector();
    private int selectedIndex;
    private final Vector listeners = new Vector();
    private final Vector observers = new Vector();

    FilterLayout(Vector contacts) {
        this.contacts = contacts != null ? contacts : new Vector();
        filter("");
    }

    /** Keeps the contacts that match text (case-insensitive); selects the first one. */
    void filter(String text) {
        String key = text == null ? "" : text.trim().toLowerCase();
        shown.removeAllElements();
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            if (key.length() == 0 || matches(c.email, key) || matches(c.firstName, key)
                    || matches(c.lastName, key)) {
                shown.addElement(c);
            }
        }
        selectedIndex = 0;
        for (int i = 0; i < observers.size(); i++) {
            ((ListObserver) observers.elementAt(i)).dataChanged(0, -1);
        }
    }

    private static boolean matches(String field, String key) {
        return field != null && field.toLowerCase().indexOf(key) >= 0;
    }

    public Object getItem(int index) {
        return index >= 0 && index < shown.size() ? shown.elementAt(index) : null;
    }

    public int getCount() {
        return shown.size();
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
