package unnamed;

/**
 * A layout manager: places the children of a BorderPanel inside its padding.
 */
public abstract class Layout {
    abstract void layoutContainer(BorderPanel parent);

    abstract Dimension getPreferredSize(BorderPanel parent);

    /** Height available for the children: the visible height, or all of the content when it scrolls. */
    static int innerHeight(BorderPanel parent, int preferredHeight) {
        int h = parent.getHeight() - parent.insetHeight();
        return parent.isScrollContent() ? Math.max(h, preferredHeight) : h;
    }
}
