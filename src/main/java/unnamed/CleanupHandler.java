package unnamed;

/**
 * The inbox sync policy list (get emails from, delete policy, cleanup older than, keep last):
 * opens the editor of the chosen row and, on OK, stores the choice in the policy.
 */
final class CleanupHandler extends PropertyListHandler {

    private final FolderRecord policy;
    private final int[] days;
    private final int[] olderThan;
    private final int[] keepLast;
    private final AccountSettings account;

    CleanupHandler(MainGui gui, AccountRef list, FolderRecord policy, int[] days, int[] maxSizes,
            int[] olderThan, int[] keepLast, AccountSettings account) {
        super(gui, list);
        this.policy = policy;
        this.days = days;
        this.olderThan = olderThan;
        this.keepLast = keepLast;
        this.account = account;
    }

    void apply(Property editing) {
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
        MailAccountManager.saveAccount(account);
    }
}
