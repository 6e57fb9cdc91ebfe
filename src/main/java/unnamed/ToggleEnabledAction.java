/*
 * Keeps the list and password fields enabled only while the owner's enable switch is unchecked,
 * re-reading the switch on each event.
 */
package unnamed;

final class ToggleEnabledAction implements EventHandler {
	private AccountScreen owner;

	ToggleEnabledAction(AccountScreen owner) {
		this.owner = owner;
	}

	public final void onEvent(EngineEvent event) {
		if (owner.getEnableSwitch().isChecked()) {
			owner.getListField().setEnabled(false);
			owner.getPasswordField().setEnabled(false);
		} else {
			owner.getListField().setEnabled(true);
			owner.getPasswordField().setEnabled(true);
		}
	}
}
