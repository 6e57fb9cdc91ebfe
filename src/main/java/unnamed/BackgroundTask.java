package unnamed;

/**
 * Re-checks the fields of an account form shortly after it was shown, when the first check
 * was skipped (the e-mail field held no address yet).
 */
final class BackgroundTask extends Thread {

    private final AccountScreen screen;

    BackgroundTask(AccountScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            return;
        }
        // the form's commands change on the event thread
        Display2.getInstance().callSerially(new Runnable() {
            public void run() {
                screen.validateFields();
            }
        });
    }
}
