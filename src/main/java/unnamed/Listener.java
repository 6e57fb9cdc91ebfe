package unnamed;

/**
 * Draws the rows of an {@link AccountRef} list: one component per row, and an optional
 * highlight drawn under the selected row.
 */
public interface Listener {
    Component renderItem(AccountRef list, Object value, int index, boolean selected);

    /** The highlight drawn behind the selected row, or null for none. */
    Component renderHighlight(AccountRef list);
}
