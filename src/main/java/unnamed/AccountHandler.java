package unnamed;

/**
 * Fire on the account list: opens the folders of the focused account, or starts a new
 * account from the last ("new account") row.
 */
final class AccountHandler implements EventHandler {

    private final MainGui gui;
    private final AccountRef list;

    AccountHandler(MainGui gui, AccountRef list) {
        this.gui = gui;
        this.list = list;
    }

    public void onEvent(EngineEvent event) {
        if (event.getSource() != list) {
            return;
        }
        if (list.getSelectedItem() == null) {
            gui.onEvent(new EngineEvent(AppCommands.newAccount));
            return;
        }
        MailAccountManager.getInstance().mode = 1;
        gui.showMailbox();
    }
}
