package unnamed;

/**
 * The folder tabs of the mailbox screen: a horizontal list of folder icons. Moving to
 * another tab tells the listener, which opens that folder.
 */
public final class MailListView extends AccountRef {

    private EventHandler handler;

    public MailListView(ListModel folders, IconSet icons) {
        super(folders);
        setHorizontal(true);
        setRenderer(new ContentWrapper(icons));
    }

    public void setListener(EventHandler listener) {
        super.setListener(listener);
        handler = listener;
    }

    public void handleKeyPress(int keyCode) {
        Object before = getSelectedItem();
        super.handleKeyPress(keyCode);
        if (handler != null && getSelectedItem() != before) {
            handler.onEvent(new EngineEvent(this));
        }
    }
}
