package unnamed;

/**
 * Event carrying a message text from the server that MainGui shows in a dialog (code 43).
 */
final class MessageEvent extends EngineEvent {

    final String message;

    MessageEvent(MainGui owner, Object source, String message) {
        super(source);
        this.message = message;
    }

    public LabeledItem getCommand() {
        return AppCommands.serverMessage;
    }
}
