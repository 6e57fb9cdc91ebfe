package unnamed;

/**
 * Registers the account typed into an account form with the server, off the event thread.
 */
final class SendThread extends Thread {

    private final RegisterHandler handler;
    private final AccountScreen view;

    SendThread(RegisterHandler handler, AccountScreen view) {
        this.handler = handler;
        this.view = view;
    }

    public void run() {
        try {
            AccountSettings settings = view.collectSettings();
            MailAccountManager.getInstance().registerAccount(settings);
            MainGui gui = handler.owner;
            // the account list may already be up: show it again with the new account
            if (gui.currentScreen instanceof MailListScreen
                    && ((MailListScreen) gui.currentScreen).state == 0) {
                gui.showAccountList(false, null, null);
                gui.currentScreen.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            AppCommands.credentialsPending = true;
            // show the error over the account list the handler brings up after its notice
            MainGui gui = handler.owner;
            for (int i = 0; i < 100 && !(gui.currentScreen instanceof MailListScreen
                    && ((MailListScreen) gui.currentScreen).state == 0
                    && Display2.getInstance().getCurrent() == gui.currentScreen); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            MainGui.showError(t.getMessage(), (byte) 1);
        }
    }
}
