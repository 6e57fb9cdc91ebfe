package unnamed;

final class ResourceKey extends EngineEvent {

	ResourceKey(MainGui owner, Object key) {
		super(key);
	}

	public final LabeledItem getCommand() {
		return AppCommands.RESOURCE_KEY;
	}

}
