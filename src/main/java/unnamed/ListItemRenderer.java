package unnamed;

public class ListItemRenderer extends Label implements Listener {
   private boolean numbered;

   public ListItemRenderer() {
      super("");
      this.numbered = true;
   }

   public Component renderItem(AccountRef accountRef, Object itemData, int itemIndex, boolean isSelected) {
      if (this.numbered) {
         this.setText(itemIndex + 1 + ". " + itemData);
      } else if (itemData != null) {
         this.setText(itemData.toString());
      } else {
         this.setText("null");
      }

      if (isSelected) {
         this.setFocused(true);
         LayoutParams layout = this.getLayoutParams();
         int mode = 100;
         layout.setOpacity(mode, false);
      } else {
         this.setFocused(false);
         LayoutParams layout = this.getLayoutParams();
         int mode = 0;
         layout.setOpacity(mode, false);
      }

      if (itemData instanceof LabeledItem) {
         LabeledItem labeledItem = (LabeledItem)itemData;
         Image icon = null;
         this.setIcon(icon);
      }

      return this;
   }

   public Component renderHighlight(AccountRef accountRef) {
      this.setText("");
      Image image = null;
      this.setIcon(image);
      this.setFocused(true);
      LayoutParams layout = this.getLayoutParams();
      int mode = 100;
      layout.setOpacity(mode, false);
      return this;
   }

   public final void clearLayout() {
   }
}
