package unnamed;

/**
 * Progress callbacks of a background loader (the message list of a folder).
 */
public interface Notifier {
    /** The loader has finished. */
    void notifyReady();

    /** done of total items are loaded. */
    void onProgress(int done, int total);
}
