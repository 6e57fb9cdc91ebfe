package unnamed;

/**
 * Sends a composed mail through the engine (Outbox, then the server), off the event thread.
 */
final class SendMailThread extends Thread {

    private final MainGui gui;
    private final ComposeMailForm form;

    SendMailThread(MainGui gui, ComposeMailForm form) {
        this.gui = gui;
        this.form = form;
    }

    public void run() {
        try {
            MailAccountManager.getInstance().sendMail(form);
        } catch (Throwable t) {
            t.printStackTrace();
            MainGui.showError(t.getMessage(), (byte) 1);
        }
        gui.refreshIfMailbox();
    }
}
