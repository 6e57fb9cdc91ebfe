/*
 * Event whose command is always the refresh-screen command; the owner argument is not kept.
 */
package unnamed;

final class ResourceKey extends EngineEvent {

	ResourceKey(MainGui owner, Object source) {
		super(source);
	}

	public final LabeledItem getCommand() {
		return AppCommands.refreshScreen;
	}

}
