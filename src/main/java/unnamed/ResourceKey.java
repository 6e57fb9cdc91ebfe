package unnamed;

final class ResourceKey extends EngineEvent {

	ResourceKey(Owner owner, Object key) {
		super(key);
	}

	public final LabeledItem getType() {
		return AppCommands.RESOURCE_KEY;
	}

}
