package unnamed;

/**
 * The attachment-size list: opens the editor and, on OK, stores the size limit (KB).
 */
final class AttachmentSizeHandler extends PropertyListHandler {

    private final FolderRecord policy;
    private final int[] values;
    private final AccountSettings account;

    AttachmentSizeHandler(MainGui gui, AccountRef list, FolderRecord policy, int[] values,
            AccountSettings account) {
        super(gui, list);
        this.policy = policy;
        this.values = values;
        this.account = account;
    }

    void apply(Property p) {
        policy.quota = values[p.indices[0]];
        MailAccountManager.saveAccount(account);
    }
}
