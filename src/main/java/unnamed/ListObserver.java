package unnamed;

/**
 * Told when the rows of a list model change (added, removed or replaced).
 */
public interface ListObserver {
    void dataChanged(int type, int index);
}
