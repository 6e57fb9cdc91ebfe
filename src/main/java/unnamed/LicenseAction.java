package unnamed;

/**
 * Event asking MainGui to show the licence agreement on first launch (code 48).
 */
final class LicenseAction extends EngineEvent {

    final LicenseReader reader;

    LicenseAction(MainGui owner, Object source, LicenseReader reader) {
        super(source);
        this.reader = reader;
    }

    public LabeledItem getCommand() {
        return AppCommands.license;
    }
}
