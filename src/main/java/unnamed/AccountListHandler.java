package unnamed;

/**
 * Fire on the folder list of an account: opens the mailbox of the chosen folder.
 */
final class AccountListHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef folders;
    private final MailAccountManager manager;

    AccountListHandler(MainGui gui, AccountRef folders, MailAccountManager manager) {
        this.gui = gui;
        this.folders = folders;
        this.manager = manager;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() != folders) {
            return;
        }
        FolderInfo folder = (FolderInfo) folders.getSelectedItem();
        if (folder != null) {
            manager.mode = folder.kind;
            gui.showMailboxView(0);
        }
    }
}
