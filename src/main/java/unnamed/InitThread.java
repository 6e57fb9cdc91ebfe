package unnamed;

/**
 * Starts the mail engine while the splash screen shows, advancing its progress bar.
 */
final class InitThread extends Thread {

    private final MainGui gui;

    InitThread(MainGui gui) {
        this.gui = gui;
    }

    public void run() {
        advance(10);
        int rc;
        try {
            rc = MailAccountManager.getInstance().createEngine();
        } catch (Throwable t) {
            t.printStackTrace();
            rc = -1;
        }
        advance(60);
        if (rc != 0) {
            MainGui.showError("The mail engine could not be started (" + rc + ")", (byte) 5);
        }
        gui.statusBar.setStatus((byte) 100);
    }

    private void advance(int step) {
        int value = gui.statusBar.getStatus() + step;
        gui.statusBar.setStatus((byte) (value > 100 ? 100 : value));
    }
}
