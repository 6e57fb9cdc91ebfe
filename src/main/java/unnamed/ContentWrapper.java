/*
 * Renders each list entry, whose value must be a FolderInfo, as an icon picked by
 * AppCommands.iconKey from the folder and the selection flag. A selected entry gets the one reused
 * Label, and any other entry gets this renderer with empty text and side padding.
 */
package unnamed;

public final class ContentWrapper extends ListItemRenderer{
  private Label label;
  private IconSet iconSet;

  public ContentWrapper(IconSet iconSet){
    this.label = new Label();
    this.iconSet = iconSet;
  }

  public final Component renderItem(AccountRef ref,Object value,
      int index,boolean select){
    Component cmp;

    FolderInfo fi = (FolderInfo)value;

    // Every call reconfigures the same label or renderer, so a returned component shows only the
    // latest call.
    if (select){
      label.getLayoutParams().setMargin(0);
      Image icon = iconSet.getImage(AppCommands.iconKey(fi,select));
      label.setIcon(icon);
      cmp = label;
    }else{
      super.renderItem(ref,"",index,select);
      super.setText("");
      super.getLayoutParams().setMargin(0);
      super.getLayoutParams().setPadding(LayoutParams.LEFT,8);
      super.getLayoutParams().setPadding(LayoutParams.RIGHT,8);
      Image icon = iconSet.getImage(AppCommands.iconKey(fi,select));
      super.setIcon(icon);
      cmp = this;
    }// else

    return cmp;
  }// end public Component renderItem

  public final Component renderHighlight(AccountRef ref){
    return null;
  }// end public Component renderHighlight

}// end final class ContentWrapper
