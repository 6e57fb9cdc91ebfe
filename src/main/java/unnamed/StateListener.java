package unnamed;

/**
 * Told when a {@link Readyable} becomes ready.
 */
public interface StateListener {
    void stateChanged(Readyable source);
}
