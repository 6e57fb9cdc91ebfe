package unnamed;

/**
 * Paints the background of a component into the given area.
 */
public interface Callback {
    void paint(Graphics g, Rect area);
}
