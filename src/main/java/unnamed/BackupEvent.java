package unnamed;

/**
 * Event taking the mailbox back one level, to the folder list (code 13).
 */
final class BackupEvent extends EngineEvent {

    BackupEvent(MainGui owner, Object source) {
        super(source);
    }

    public LabeledItem getCommand() {
        return AppCommands.accountMenu;
    }
}
