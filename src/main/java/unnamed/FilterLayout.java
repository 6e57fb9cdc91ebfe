package unnamed;

import com.emoze.util.Contact;

import java.util.Vector;

/**
 * List model of the contact picker: the contacts whose name or address contains the
 * search text.
 */
final class FilterLayout extends ItemModel {
    private final Vector contacts;

    FilterLayout(Vector contacts) {
        super(new Vector());
        this.contacts = contacts != null ? contacts : new Vector();
        filter("");
    }

    /** Keeps the contacts that match text (case-insensitive); selects the first one. */
    void filter(String text) {
        String key = text == null ? "" : text.trim().toLowerCase();
        items.removeAllElements();
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            if (key.length() == 0 || matches(c.email, key) || matches(c.firstName, key)
                    || matches(c.lastName, key)) {
                items.addElement(c);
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
}
