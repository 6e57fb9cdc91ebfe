package unnamed;

/**
 * Opens the PC-connector account form.
 */
final class PcConnectorHandler implements EventHandler {

    private final MainGui gui;

    PcConnectorHandler(MainGui gui, Label pcLabel) {
        this.gui = gui;
    }

    public void onEvent(EngineEvent event) {
        gui.showAccountScreen(9);
    }
}
