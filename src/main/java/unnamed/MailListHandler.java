package unnamed;

/**
 * Folder tabs of the mailbox: switching to another tab opens that folder.
 */
final class MailListHandler implements EventHandler {

    private final MainGui gui;
    private final MailListView tabs;
    private final MailAccountManager manager;

    MailListHandler(MainGui gui, MailListView tabs, MailAccountManager manager) {
        this.gui = gui;
        this.tabs = tabs;
        this.manager = manager;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() != tabs) {
            return;
        }
        FolderInfo folder = (FolderInfo) tabs.getSelectedItem();
        if (folder != null && folder.kind != manager.mode) {
            manager.mode = folder.kind;
            gui.showMailboxView(0);
        }
    }
}
