/*
 * Reacts to any engine event by telling the owner screen to update port defaults.
 */
package unnamed;

final class DisconnectAction implements EventHandler {
	private AccountScreen owner;

	DisconnectAction(AccountScreen owner) {
		this.owner = owner;
	}

	public final void onEvent(EngineEvent event) {
		owner.updatePortDefaults();
	}
}
