/*
 * Answers each engine event by having the owner screen update its port defaults.
 */
package unnamed;

final class ConnectAction implements EventHandler {
	private AccountScreen owner;

	ConnectAction(AccountScreen owner) {
		this.owner = owner;
	}

	public final void onEvent(EngineEvent event) {
		owner.updatePortDefaults();
	}
}
