package unnamed;

/**
 * Keeps the mailbox mode on the folder that has the focus in the folder list.
 */
final class FolderChangeHandler implements ListListener {

    private final AccountRef folders;
    private final MailAccountManager manager;

    FolderChangeHandler(MainGui gui, AccountRef folders, MailAccountManager manager) {
        this.folders = folders;
        this.manager = manager;
    }

    public void onSelectionChanged(int oldIndex, int newIndex) {
        ListModel model = folders.getItems();
        if (newIndex >= 0 && newIndex < model.getCount()) {
            FolderInfo folder = (FolderInfo) model.getItem(newIndex);
            if (folder != null) {
                manager.mode = folder.kind;
            }
        }
    }
}
