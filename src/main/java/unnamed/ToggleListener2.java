package unnamed;

/**
 * Event handler that updates the ports of an account screen.
 */
final class ToggleListener2 implements EventHandler {

  private AccountScreen dialog;

  /**
   * Class constructor.
   * 
   * @param dialog
   *          Account screen to update.
   */
  ToggleListener2(AccountScreen dialog) {
    this.dialog = dialog;
  }

  /**
   * Updates the ports of the account screen.
   * 
   * @param event
   *          The received event.
   */
  public final void onEvent(EngineEvent event) {
    // Any received event, whatever its contents, makes the stored account screen reset its port
    // defaults.
    dialog.updatePortDefaults();
  }
}
