package unnamed;

import java.util.Vector;

/**
 * The stored accounts: their descriptors in the RMS store "AccDescrs" and
 * their settings in "Accounts". An account's localId (and its settings' uid)
 * is its "Accounts" record id plus 0xF0FFFF.
 */
public final class AccountStore {

    static final long ID_OFFSET = 0xF0FFFFL;

    private static AccountStore instance;

    private final RecordStoreManager records;

    private AccountStore(EventDispatcher2 log) {
        records = RecordStoreManager.getInstance(log);
    }

    public static synchronized AccountStore getInstance(EventDispatcher2 log) {
        if (instance == null) {
            instance = new AccountStore(log != null ? log : new EventDispatcher2(0));
        }
        return instance;
    }

    /** The account descriptors (an empty Vector when there are none). */
    public synchronized Vector listAccounts() {
        Vector accounts = records.loadAccountDescriptors();
        return accounts != null ? accounts : new Vector();
    }

    /** The settings of an account, or null if there is no such account. */
    public synchronized AccountSettings getAccount(Descriptor account) {
        if (account == null) {
            return null;
        }
        return (AccountSettings) records.getItem(-1, recordOf(account));
    }

    /** Stores a new account; sets its localId and the settings' uid. */
    public synchronized Descriptor addAccount(Descriptor account, AccountSettings settings) {
        Descriptor rec = recordOf(account);
        if (records.addItem(-1, rec, settings) == null) {
            return null;
        }
        account.localId = rec.localId + ID_OFFSET;
        settings.uid = account.localId;
        records.updateItem(-1, rec, settings);
        Vector accounts = listAccounts();
        accounts.addElement(account.copy());
        records.saveAccountDescriptors(accounts);
        return account;
    }

    public synchronized void updateAccount(Descriptor account, AccountSettings settings) {
        records.updateItem(-1, recordOf(account), settings);
    }

    /** Deletes an account and marks its descriptor deleted (state 3). */
    public synchronized void removeAccount(Descriptor account) {
        records.deleteItem(-1, recordOf(account));
        Vector accounts = listAccounts();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (((Descriptor) accounts.elementAt(i)).localId == account.localId) {
                accounts.removeElementAt(i);
            }
        }
        records.saveAccountDescriptors(accounts);
        account.state = 3;
    }

    /** The "Accounts" record behind an account descriptor. */
    private static Descriptor recordOf(Descriptor account) {
        Descriptor rec = account.copy();
        rec.type = 9;
        rec.localId = account.localId - ID_OFFSET;
        return rec;
    }
}
