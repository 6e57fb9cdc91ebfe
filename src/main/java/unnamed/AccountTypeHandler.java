package unnamed;

/**
 * Commands of the Office-mail chooser: Back returns to the wizard, Next/Select opens the
 * form of the focused entry (Enterprise, OWA, otherwise the PC connector).
 */
final class AccountTypeHandler implements EventHandler {

    private final MainGui gui;
    private final Label enterprise;
    private final Label owa;

    AccountTypeHandler(MainGui gui, Runnable2 screen, Label enterprise, Label owa) {
        this.gui = gui;
        this.enterprise = enterprise;
        this.owa = owa;
    }

    public void onEvent(EngineEvent event) {
        LabeledItem command = event.getCommand();
        if (command == null) {
            return;
        }
        if (command == AppCommands.registrationBack) {
            // the chooser never becomes currentScreen: that is still the wizard list
            gui.currentScreen.show();
        } else if (enterprise.isActive()) {
            gui.showAccountScreen(0);
        } else if (owa.isActive()) {
            gui.showAccountScreen(2);
        } else {
            gui.showAccountScreen(9);
        }
    }
}
