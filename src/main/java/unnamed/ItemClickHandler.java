package unnamed;

final class ItemClickHandler implements EventHandler {
   final MainGui host;
   private final AccountRef list;
   private final Property powerSaving;
   private final int[] powerValues;
   private final Property activeFrom;
   private final Property activeTo;
   private final Property foldersToPush;
   private final Property activeDays;

   ItemClickHandler(MainGui host, AccountRef list, Property powerSaving, int[] powerValues, Property activeFrom, Property activeTo, Property foldersToPush, Property activeDays) {
      this.host = host;
      this.list = list;
      this.powerSaving = powerSaving;
      this.powerValues = powerValues;
      this.activeFrom = activeFrom;
      this.activeTo = activeTo;
      this.foldersToPush = foldersToPush;
      this.activeDays = activeDays;
   }

   public final void onEvent(EngineEvent event) {
      if (event.getSource() == this.list) {
         Property selected;
         CommandDispatcher.create(selected = (Property)this.list.getSelectedItem(), AppCommands.SELECT).setListener(new SettingSelectionHandler(this, selected, this.powerSaving, this.powerValues, this.activeFrom, this.activeTo, this.foldersToPush, this.activeDays));
      }

   }
}
