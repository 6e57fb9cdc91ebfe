package unnamed;

/**
 * Event asking MainGui to reload the open mailbox from the store (code 1).
 */
final class SyncEvent extends EngineEvent {

    SyncEvent(MainGui owner, Object source) {
        super(source);
    }

    public LabeledItem getCommand() {
        return AppCommands.backToMailbox;
    }
}
