package unnamed;

/**
 * Chooses which of two commands a screen offers as its default (FIRE) command.
 */
public abstract class ItemSelector {

    /** Applies the choice between item and other; returns the chosen command. */
    protected abstract LabeledItem select(LabeledItem item, LabeledItem other);
}
