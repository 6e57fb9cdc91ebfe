package unnamed;

import java.util.Vector;

/**
 * The sync engine: one SyncController per stored account. Takes the GUI's
 * changes (submit), hands out item stores and passes the controllers'
 * events on to the GUI's callback.
 */
public final class MailEngine {

    private final EventDispatcher2 log;
    private final Vector controllers = new Vector();
    private SessionFactory sessions;
    private ComposeCallback callback;

    private MailEngine(EventDispatcher2 log) {
        this.log = log != null ? log : new EventDispatcher2(0);
    }

    public static MailEngine create(EventDispatcher2 log) {
        return new MailEngine(log);
    }

    /** Keeps the store factory and the callback and starts a controller per account. */
    public int init(SessionFactory factory, ComposeCallback callback, String dbStorage) {
        this.sessions = factory;
        this.callback = callback;
        Vector accounts = AccountStore.getInstance(log).listAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            start((Descriptor) accounts.elementAt(i));
        }
        return 0;
    }

    /**
     * Gets emoze credentials for a new account: the Office and PC connector
     * types carry the user's own; the others are registered with the server.
     * Returns 0 on success.
     */
    public int registerAccount(AccountSettings settings) {
        if ((settings.accountType == 0 || settings.accountType == 9)
                && settings.accountName != null && settings.accountName.length() > 0) {
            return 0;
        }
        return NetworkClient.register(settings);
    }

    /**
     * With a parent account: a mail-level change, queued on that account's
     * controller. Without: an account was added, changed or deleted.
     */
    public synchronized int submit(Descriptor item, Descriptor parent) {
        if (parent != null) {
            SyncController c = find(parent.localId);
            return c != null ? c.queueCommand(item.copy()) : -1;
        }
        SyncController c = find(item.localId);
        AccountSettings settings = AccountStore.getInstance(log).getAccount(item);
        if (settings == null || item.state == 3) {
            if (c != null) {
                c.running = false;
                controllers.removeElement(c);
                c.signalWakeup();
            }
            RecordStoreManager.getInstance(log).clean(item.localId);
            return 0;
        }
        if (c == null) {
            return start(item) != null ? 0 : -1;
        }
        return c.changeSettings(item);
    }

    public ItemStore openItemStore(long accountId, EventDispatcher2 dispatcher) {
        return sessions.openSession(accountId, dispatcher);
    }

    /** Passes a controller's event to the callback. */
    public void report(Descriptor item, Descriptor owner, int event, int code, String message) {
        ComposeCallback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            cb.onEngineEvent(item, owner, event, code, message);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private synchronized SyncController start(Descriptor account) {
        AccountSettings settings = AccountStore.getInstance(log).getAccount(account);
        if (settings == null) {
            return null;
        }
        Descriptor copy = account.copy();
        copy.type = 9;
        SyncController c = new SyncController(log, this, copy, "", settings);
        controllers.addElement(c);
        return c;
    }

    private SyncController find(long accountId) {
        for (int i = 0; i < controllers.size(); i++) {
            SyncController c = (SyncController) controllers.elementAt(i);
            if (c.account.localId == accountId) {
                return c;
            }
        }
        return null;
    }
}
