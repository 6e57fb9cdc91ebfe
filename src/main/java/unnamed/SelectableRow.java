package unnamed;

/**
 * This class is used as a Label in tables but is able to manage and highlight
 * when selected.
 */
public final class SelectableRow extends Label implements Listener {

  private boolean selected;
  private Image icon;
  private boolean expanded;

  /**
   * Creates a new SelectableRow object
   * 
   * @param highlight
   *          Image drawn as highlight when selected
   */
  public SelectableRow(final Image highlight) {
    super("");

    this.icon = highlight;
  }

  public final Component renderItem(AccountRef accountRef, final Object value, int index, boolean isSelected) {
    // The non-short-circuit & always calls isActive, so accountRef must be non-null. A row counts
    // as selected only while the account is active.
    selected = isSelected & accountRef.isActive();

    if (value != null) {
      TargetLabel entry = (TargetLabel) value;

      // Both branches set the same icon and differ only in the expanded state.
      if (selected) {
        this.setExpanded(true);
        setIcon(entry.target);
      } else {
        this.setExpanded(false);
        setIcon(entry.target);
      }

      getLayoutParams().setSpacing(0);
      setText(entry.label);

      return this;
    }

    // A null value gives no component.
    return null;
  }

  public final Component renderHighlight(AccountRef accountRef) {
    return null;
  }

  public final void paintContent(Graphics gfx) {
    super.paintContent(gfx);

    // The highlight image is drawn twice, stacked, to cover two image heights.
    if (selected && expanded) {
      gfx.drawImage(icon, getX(), getY());
      gfx.drawImage(icon, getX(), getY() + icon.getHeight());
    }
  }

  /**
   * Keeps the local flag in step with the superclass state that paintContent relies on.
   */
  public final void setExpanded(boolean expand) {
    super.setExpanded(expand);
    this.expanded = expand;
  }
}
