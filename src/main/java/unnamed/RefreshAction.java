/*
 * On every engine event, asks the owning account screen to update its port defaults.
 */
package unnamed;

final class RefreshAction implements EventHandler {
	private AccountScreen owner;

	RefreshAction(AccountScreen owner) {
		this.owner = owner;
	}

	public final void onEvent(EngineEvent event) {
		owner.updatePortDefaults();
	}
}
