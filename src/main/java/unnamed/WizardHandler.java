package unnamed;

/**
 * Fire on the account-type list of the new-account wizard: same as its Next command.
 */
final class WizardHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;

    WizardHandler(MainGui gui, AccountRef list) {
        this.gui = gui;
        this.list = list;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() == list && list.getSelectedItem() != null) {
            gui.onEvent(new EngineEvent(AppCommands.wizardNext));
        }
    }
}
