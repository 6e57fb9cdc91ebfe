package unnamed;

import java.util.Vector;

/**
 * List model of the open folder: its messages ({@link ContactItem}), newest first. The rows
 * are read from the store on a background thread once a {@link Notifier} is set; new mail
 * arriving while the folder is open is put on top.
 */
public final class MailboxState implements ListModel {

    /** Folder shown: 1 inbox, 2 outbox, 3 sent, 4 drafts. */
    public final int folderType;
    private final int start;
    private Vector items = new Vector();
    private int selectedIndex;
    private final Vector listeners = new Vector();
    private final Vector observers = new Vector();
    private Notifier notifier;
    private boolean active = true;

    MailboxState(AccountSettings account, int folderType, int start) {
        this.folderType = folderType;
        this.start = start;
    }

    /**
     * Sets who hears about the loading (progress, then ready) and starts loading the rows.
     */
    void setListener(Notifier notifier) {
        synchronized (this) {
            this.notifier = notifier;
        }
        new Thread() {
            public void run() {
                load();
            }
        }.start();
    }

    private void load() {
        Vector rows;
        try {
            rows = MailAccountManager.getInstance().getRecentMessages(folderType, start);
        } catch (Throwable t) {
            t.printStackTrace();
            rows = new Vector();
        }
        int total = rows.size();
        Vector sorted = new Vector(total);
        for (int i = 0; i < total; i++) {
            ContactItem row = (ContactItem) rows.elementAt(i);
            int at = 0;
            while (at < sorted.size() && !newer(row, (ContactItem) sorted.elementAt(at))) {
                at++;
            }
            sorted.insertElementAt(row, at);
            Notifier n = currentNotifier();
            if (n == null) {
                return;
            }
            n.onProgress(i + 1, total);
        }
        final Vector result = sorted;
        onEventThread(new Runnable() {
            public void run() {
                Notifier n;
                synchronized (MailboxState.this) {
                    if (!active) {
                        return;
                    }
                    // mail put in while the rows loaded stays: on its loaded row, or on top
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ContactItem row = (ContactItem) items.elementAt(i);
                        int at = result.size() - 1;
                        while (at >= 0 && ((ContactItem) result.elementAt(at)).descriptor.localId != row.descriptor.localId) {
                            at--;
                        }
                        if (at >= 0) {
                            result.setElementAt(row, at);
                        } else {
                            result.insertElementAt(row, 0);
                        }
                    }
                    items = result;
                    selectedIndex = 0;
                    n = notifier;
                }
                fireDataChanged(2, -1);
                if (n != null) {
                    n.notifyReady();
                }
            }
        });
    }

    /** The rows change on the event thread only, where the list reads them. */
    private static void onEventThread(Runnable r) {
        if (Display2.getInstance().isEdt()) {
            r.run();
        } else {
            Display2.getInstance().callSerially(r);
        }
    }

    private synchronized Notifier currentNotifier() {
        return active ? notifier : null;
    }

    /** Whether a is newer than b: received later, or (received together) written later. */
    private boolean newer(ContactItem a, ContactItem b) {
        long ra = seconds(a.message.dataBlock);
        long rb = seconds(b.message.dataBlock);
        if (folderType == 1 && ra != rb) {
            return ra > rb;
        }
        return seconds(a.message.infoBlock) > seconds(b.message.infoBlock);
    }

    private static long seconds(MessageTimestamp ts) {
        return ts == null ? 0L : MessageTimestamp.toMillis(ts) / 1000L;
    }

    /** Stops loading and reporting and lets go of the list: the screen of this folder is gone. */
    void cancel() {
        synchronized (this) {
            active = false;
            notifier = null;
        }
        synchronized (observers) {
            observers.removeAllElements();
        }
        listeners.removeAllElements();
    }

    /**
     * A mail arrived or changed: replaces the row of the same message, or puts it on top.
     */
    void handleItem(final ContactItem item) {
        onEventThread(new Runnable() {
            public void run() {
                insert(item);
            }
        });
    }

    private void insert(ContactItem item) {
        int index = -1;
        int type;
        synchronized (this) {
            if (!active) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ContactItem row = (ContactItem) items.elementAt(i);
                if (row.descriptor.localId == item.descriptor.localId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                items.setElementAt(item, index);
                type = 2;
            } else {
                items.insertElementAt(item, 0);
                index = 0;
                type = 1;
                // keep the focus on the message it was on
                if (items.size() > 1) {
                    selectedIndex++;
                }
            }
        }
        fireDataChanged(type, index);
    }

    private void fireDataChanged(int type, int index) {
        Vector copy;
        synchronized (observers) {
            copy = new Vector(observers.size());
            for (int i = 0; i < observers.size(); i++) {
                copy.addElement(observers.elementAt(i));
            }
        }
        for (int i = 0; i < copy.size(); i++) {
            ((ListObserver) copy.elementAt(i)).dataChanged(type, index);
        }
    }

    public synchronized Object getItem(int index) {
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        int old;
        synchronized (this) {
            old = selectedIndex;
            selectedIndex = index;
        }
        if (old != index) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ListListener) listeners.elementAt(i)).onSelectionChanged(old, index);
            }
        }
    }

    public void addListener(ListListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(ListListener listener) {
        listeners.removeElement(listener);
    }

    public void addObserver(ListObserver observer) {
        synchronized (observers) {
            observers.addElement(observer);
        }
    }

    public void removeObserver(ListObserver observer) {
        synchronized (observers) {
            observers.removeElement(observer);
        }
    }
}
