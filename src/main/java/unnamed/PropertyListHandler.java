package unnamed;

/**
 * A settings list: FIRE opens the editor of the chosen row; after the editor's OK the
 * value is written into the account (apply) and the list shows again.
 */
abstract class PropertyListHandler implements EventHandler {

    final MainGui gui;
    private final AccountRef list;
    private Property editing;

    PropertyListHandler(MainGui gui, AccountRef list) {
        this.gui = gui;
        this.list = list;
    }

    public final void onEvent(EngineEvent event) {
        if (event.getSource() == list) {
            Property p = (Property) list.getSelectedItem();
            if (p != null && p.isEnabled()) {
                editing = p;
                CommandDispatcher.create(p, AppCommands.ok).setListener(this);
            }
            return;
        }
        if (editing == null) {
            return;
        }
        apply(editing);
        editing = null;
        gui.currentScreen.show();
    }

    /** Writes the edited property into the account and saves it. */
    abstract void apply(Property p);
}
