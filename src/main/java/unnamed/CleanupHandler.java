package unnamed;

/**
 * The inbox sync policy list (get emails from, delete policy, cleanup older than, keep last):
 * opens the editor of the chosen row and, on OK, stores the choice in the policy.
 */
final class CleanupHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;
    private final FolderRecord policy;
    private final int[] days;
    private final int[] olderThan;
    private final int[] keepLast;
    private final AccountSettings account;
    private Property editing;

    CleanupHandler(MainGui gui, AccountRef list, FolderRecord policy, int[] days, int[] maxSizes,
            int[] olderThan, int[] keepLast, AccountSettings account) {
        this.gui = gui;
        this.list = list;
        this.policy = policy;
        this.days = days;
        this.olderThan = olderThan;
        this.keepLast = keepLast;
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
        int choice = editing.indices[0];
        if (editing.title.equals("Get emails from")) {
            policy.headerFlags = days[choice];
        } else if (editing.title.equals("Delete policy")) {
            policy.sharing = choice;
        } else if (editing.title.equals("Cleanup older than")) {
            policy.permissions = olderThan[choice];
        } else if (editing.title.equals("Keep last")) {
            policy.pageSize = keepLast[choice];
        }
        editing = null;
        MailAccountManager.saveAccount(account);
        gui.currentScreen.show();
    }
}
