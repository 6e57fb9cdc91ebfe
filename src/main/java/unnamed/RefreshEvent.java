package unnamed;

/**
 * Event asking MainGui to redraw the current screen once the mailbox rows are loaded (code 30).
 */
final class RefreshEvent extends EngineEvent {

    RefreshEvent(MainGui owner, Object source) {
        super(source);
    }

    public LabeledItem getCommand() {
        return AppCommands.refreshScreen;
    }
}
