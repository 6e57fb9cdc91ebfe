package unnamed;

/**
 * Told when the selected row of a list model changes.
 */
public interface ListListener {
    void onSelectionChanged(int oldIndex, int newIndex);
}
