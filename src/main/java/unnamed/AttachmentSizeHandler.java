package unnamed;

/**
 * The attachment-size list: opens the editor and, on OK, stores the size limit (KB).
 */
final class AttachmentSizeHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;
    private final FolderRecord policy;
    private final int[] values;
    private final AccountSettings account;
    private Property editing;

    AttachmentSizeHandler(MainGui gui, AccountRef list, FolderRecord policy, int[] values,
            AccountSettings account) {
        this.gui = gui;
        this.list = list;
        this.policy = policy;
        this.values = values;
        this.account = account;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() == list) {
            Property p = (Property) list.getSelectedItem();
            if (p != null && p.isEnabled()) {
                editing = p;
                CommandDispatcher.create(p, AppCommands.ok).setListener(this);
            }
            return;
        }
        if (editing == null) {
            return;
        }
        policy.quota = values[editing.indices[0]];
        editing = null;
        MailAccountManager.saveAccount(account);
        gui.currentScreen.show();
    }
}
