package unnamed;

/**
 * Receiver of the sync engine's events: connection states, item changes
 * and errors of an account (see MailEngine.report).
 */
public interface ComposeCallback {
    void onEngineEvent(Descriptor item, Descriptor owner, int event, int code, String message);
}
