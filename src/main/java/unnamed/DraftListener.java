package unnamed;

/**
 * Commands of the message-details screen: Back to the message reopens it, the rest goes to
 * MainGui.
 */
final class DraftListener implements EventHandler {

    private final MainGui gui;
    private final ContactItem item;

    DraftListener(MainGui gui, ContactItem item) {
        this.gui = gui;
        this.item = item;
    }

    public void onEvent(EngineEvent event) {
        LabeledItem command = event.getCommand();
        if (command == AppCommands.backToMessage) {
            gui.openMessage(item);
        } else if (command != null) {
            gui.onEvent(event);
        }
    }
}
