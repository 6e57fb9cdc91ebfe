package unnamed;

/**
 * The folder list of the advanced settings: its Inbox row opens the sync policy.
 */
final class FolderSelectionHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;

    FolderSelectionHandler(MainGui gui, AccountRef list) {
        this.gui = gui;
        this.list = list;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() == list && list.getSelectedItem() != null) {
            MainGui.showSyncSettings(gui);
        }
    }
}
