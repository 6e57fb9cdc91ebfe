/*
 * Reacts to engine events whose source is one AccountRef. When that ref's selected item is an
 * enabled Property, it opens a command dispatch for it with the OK command and attaches a
 * MailEventHandler. That handler carries this listener, the property, the account and the counts
 * array.
 */
package unnamed;

final class SyncEventListener implements EventHandler {

    final MainGui gui;

    private final AccountRef ref;
    private final AccountSettings account;
    private final int[] counts;

    SyncEventListener(MainGui gui, AccountRef ref, AccountSettings account, int[] counts) {
        this.gui = gui;
        this.ref = ref;
        this.account = account;
        this.counts = counts;
    }

    public final void onEvent(EngineEvent event) {
        if (event.getSource() == ref) {
            Property property;
            if ((property = (Property) ref.getSelectedItem()) == null) {
                return;
            }
            if (property.isEnabled()) {
                CommandDispatcher.create(property, AppCommands.ok).setListener(new MailEventHandler(this, property, account, counts));
            }
        }
    }
}
