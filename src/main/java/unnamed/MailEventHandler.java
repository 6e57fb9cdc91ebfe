package unnamed;

final class MailEventHandler implements EventHandler {
   private SyncEventListener panel;
   private final Property command;
   private final AccountSettings settings;
   private final int[] indexMap;

   MailEventHandler(SyncEventListener panel, Property command, AccountSettings settings, int[] indices) {
      this.panel = panel;
      this.command = command;
      this.settings = settings;
      this.indexMap = indices;
   }

   public final void onEvent(EngineEvent event) {
      if (this.command.title.equals("Schedule cleanup")) {
         this.settings.checkIntervalMinutes = this.indexMap[this.command.indices[0]];
         MailAccountManager.saveAccount(this.settings);
      } else if (this.command.title.equals("New email notification")) {
         MailAccountManager.getInstance().saveOption(this.command.indices[0] == 1);
      }

      this.panel.gui.currentScreen.show();
   }
}
