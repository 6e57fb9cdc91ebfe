package unnamed;

/**
 * An action event: who fired it, and the command it stands for.
 */
public class EngineEvent {
    private Object source;

    public EngineEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /**
     * The command of this event: the source when it is a command, else null.
     * Event subclasses return their own command.
     */
    public LabeledItem getCommand() {
        return source instanceof LabeledItem ? (LabeledItem) source : null;
    }
}
