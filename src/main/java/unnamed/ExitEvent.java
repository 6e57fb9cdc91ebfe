package unnamed;

/**
 * Event asking MainGui to end the program (code 47).
 */
final class ExitEvent extends EngineEvent {

    ExitEvent(MainGui owner, Object source) {
        super(source);
    }

    public LabeledItem getCommand() {
        return AppCommands.exit;
    }
}
