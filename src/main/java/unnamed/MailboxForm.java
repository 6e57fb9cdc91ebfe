package unnamed;

/**
 * The mailbox screen: the folder tabs on top and the message list of the open folder.
 * Its commands depend on the folder (mode): 1 inbox, 2 outbox, 3 sent, 4 drafts.
 */
public final class MailboxForm extends MailListScreen implements EventHandler {

    /** The message list; its model is the folder's {@link MailboxState}. */
    final AccountRef listView;
    /** What the next "select all" puts on every row. */
    boolean allSelected = true;

    MailboxForm(MailListView tabs, AccountRef messages, BorderPanel tabPanel, int mode) {
        super(commandsFor(mode));
        listView = messages;
        setLayout(new BorderLayout());
        add("North", tabPanel);
        add("Center", messages);
        messages.setListener(this);
    }

    private static LabeledItem[] commandsFor(int mode) {
        switch (mode) {
            case 1:
                return new LabeledItem[] { AppCommands.mailboxBack, AppCommands.open,
                        AppCommands.reply, AppCommands.replyAll, AppCommands.forward,
                        AppCommands.markRead, AppCommands.markUnread, AppCommands.select,
                        AppCommands.selectAll, AppCommands.delete, AppCommands.details,
                        AppCommands.compose, AppCommands.refresh, AppCommands.settings,
                        AppCommands.accountsExit };
            case 4:
                return new LabeledItem[] { AppCommands.mailboxBack, AppCommands.editDraft,
                        AppCommands.select, AppCommands.selectAll, AppCommands.delete,
                        AppCommands.details, AppCommands.compose, AppCommands.refresh,
                        AppCommands.settings, AppCommands.accountsExit };
            default:
                return new LabeledItem[] { AppCommands.mailboxBack, AppCommands.open,
                        AppCommands.forward, AppCommands.select, AppCommands.selectAll,
                        AppCommands.delete, AppCommands.details, AppCommands.compose,
                        AppCommands.refresh, AppCommands.settings, AppCommands.accountsExit };
        }
    }

    /** FIRE on a message opens it (a draft opens in the compose form). */
    public void onEvent(EngineEvent event) {
        if (event.getSource() == listView && getSelection() != null) {
            MainGui.getInstance().onEvent(new EngineEvent(AppCommands.open));
        }
    }

    /** The focused message, or null when the folder is empty. */
    ContactItem getSelection() {
        return (ContactItem) listView.getSelectedItem();
    }

    /** Redraws the rows after their read or selection marks changed. */
    public void refresh() {
        invalidate();
    }

    /** refresh(false): this screen is being replaced; stop loading its folder. */
    void refresh(boolean active) {
        if (!active && listView.getItems() instanceof MailboxState) {
            ((MailboxState) listView.getItems()).cancel();
        }
    }
}
