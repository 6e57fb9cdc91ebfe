package unnamed;

final class ItemClickHandler implements EventHandler {
   final MainGui host;
   private final AccountRef source;
   private final Property item;
   private final int[] indexes;
   private final Property firstItem;
   private final Property secondItem;
   private final Property thirdItem;
   private final Property fourthItem;

   ItemClickHandler(MainGui host, AccountRef source, Property menuItem, int[] itemIndices, Property item1, Property item2, Property item3, Property item4) {
      this.host = host;
      this.source = source;
      this.item = menuItem;
      this.indexes = itemIndices;
      this.firstItem = item1;
      this.secondItem = item2;
      this.thirdItem = item3;
      this.fourthItem = item4;
   }

   public final void onEvent(EngineEvent event) {
      if (event.getSource() == this.source) {
         Property selected;
         CommandDispatcher.create(selected = (Property)this.source.getSelectedItem(), AppCommands.SELECT).setListener(new SettingSelectionHandler(this, selected, this.item, this.indexes, this.firstItem, this.secondItem, this.thirdItem, this.fourthItem));
      }

   }
}
