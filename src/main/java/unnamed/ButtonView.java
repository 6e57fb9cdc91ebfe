package unnamed;

import java.util.Vector;

/**
 * A focusable label that fires its action listeners when pressed (FIRE released).
 */
public class ButtonView extends Label {
    private final Vector listeners = new Vector();

    public ButtonView(String text) {
        this(text, null);
    }

    public ButtonView(String text, Image icon) {
        super(text);
        setIcon(icon);
        setFocusable(true);
    }

    public void addActionListener(EventHandler listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /** The button was pressed. */
    public void release() {
        clearLayout();
        fireActionEvent();
    }

    /** Fires new EngineEvent(this) to every listener. */
    void fireActionEvent() {
        EngineEvent event = new EngineEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ((EventHandler) listeners.elementAt(i)).onEvent(event);
        }
    }

    protected String getComponentName() {
        return "Button";
    }
}
