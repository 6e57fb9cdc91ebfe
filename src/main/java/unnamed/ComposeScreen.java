package unnamed;

/**
 * The read-mail screen: From, To, Cc, Subject and Date above the message body.
 */
public final class ComposeScreen extends MailListScreen {

    private final ContactItem item;

    public ComposeScreen(ContactItem item) {
        super(commandsFor(item.message));
        this.item = item;
        MainGui gui = MainGui.getInstance();
        attach(gui, true);
        setTitle((String) gui.strings.get("key.emoze"));
        setLayout(new BorderLayout());

        ServerMessage message = item.message;
        BorderPanel header = new BorderPanel(new FlowLayout(2));
        addField(header, gui, "key.from", message.title);
        addField(header, gui, "key.to", join(message.tags));
        if (message.categories != null && message.categories.length > 0) {
            addField(header, gui, "key.cc", join(message.categories));
        }
        addField(header, gui, "key.subject", message.description);
        // received date in the inbox, the date it was written elsewhere
        MessageTimestamp date = MailAccountManager.getInstance().mode == 1 && message.dataBlock != null
                ? message.dataBlock : message.infoBlock;
        if (date != null) {
            addField(header, gui, "key.date", MessageTimestamp.formatDateTime(date, true));
        }
        header.add(new Divider());
        add("North", header);

        TextArea body = new TextArea(message.contact, 5, 1);
        body.disableEditing(false);
        body.setFocusable(true);
        add("Center", body);
    }

    private static LabeledItem[] commandsFor(ServerMessage message) {
        LabeledItem[] commands = { AppCommands.backToMailbox, AppCommands.reply,
                AppCommands.replyAll, AppCommands.forward, AppCommands.markUnread,
                AppCommands.markRead, AppCommands.select, AppCommands.delete,
                AppCommands.details, AppCommands.attachments };
        if (message.entries != null && message.entries.length > 0) {
            return commands;
        }
        LabeledItem[] withoutAttachments = new LabeledItem[commands.length - 1];
        System.arraycopy(commands, 0, withoutAttachments, 0, withoutAttachments.length);
        return withoutAttachments;
    }

    private static void addField(BorderPanel panel, MainGui gui, String key, String value) {
        panel.add(new Label(gui.strings.get(key) + ": " + (value == null ? "" : value)));
    }

    private static String join(String[] values) {
        return values == null ? "" : ServerMessage.joinStrings(values);
    }

    /** The message shown. */
    ContactItem getItem() {
        return item;
    }

    int getAttachmentCount() {
        return item.message.entries == null ? 0 : item.message.entries.length;
    }
}
