package unnamed;

import java.util.Vector;

/**
 * Keeps one radio button of a set checked.
 */
public class RadioGroup {
    private final Vector buttons = new Vector();

    public void add(RadioButtonItem button) {
        if (!buttons.contains(button)) {
            buttons.addElement(button);
            button.setGroup(this);
        }
    }

    /** Checks this button and unchecks the others. */
    public void select(RadioButtonItem button) {
        for (int i = 0; i < buttons.size(); i++) {
            RadioButtonItem b = (RadioButtonItem) buttons.elementAt(i);
            b.setChecked(b == button);
            b.clearLayout();
        }
    }
}
