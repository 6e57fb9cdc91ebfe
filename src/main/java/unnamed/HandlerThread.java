package unnamed;

/**
 * "Back" from an account form: shows again the screen that opened the form.
 */
final class HandlerThread extends Thread {

    private final RegisterHandler handler;

    HandlerThread(RegisterHandler handler) {
        this.handler = handler;
    }

    public void run() {
        Runnable2 previous = handler.owner.currentScreen;
        if (previous != null) {
            previous.show();
        }
    }
}
