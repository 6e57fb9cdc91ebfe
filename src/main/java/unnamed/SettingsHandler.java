package unnamed;

/**
 * The settings list: Login, Rules (push settings) and Advanced.
 */
final class SettingsHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;

    SettingsHandler(MainGui gui, AccountRef list) {
        this.gui = gui;
        this.list = list;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() != list) {
            return;
        }
        switch (list.getItems().getSelectedIndex()) {
            case 0:
                gui.showAccountSettings();
                break;
            case 1:
                gui.showPushSettings();
                break;
            case 2:
                gui.showAdvancedSettings();
                break;
            default:
                break;
        }
    }
}
