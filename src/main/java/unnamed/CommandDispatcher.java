package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The editor of one setting ({@link Property}), shown over the settings list: a choice
 * list (radio buttons, or check boxes when several may be chosen), a time (TimePanel) or a
 * text field. OK writes the edit into the property and tells the handler; Back leaves the
 * property unchanged.
 */
public final class CommandDispatcher extends AsyncTask {
    private static final LabeledItem BACK = new LabeledItem("Back", 0, (byte) 0);

    private final Property property;
    private final LabeledItem okCommand;
    private EventHandler handler;
    private ButtonView[] choices;
    private RadioGroup group;
    private TextArea text;
    private int minutes;

    private CommandDispatcher(Property property, LabeledItem okCommand) {
        this.property = property;
        this.okCommand = okCommand;
        setTitle(property.title);
        setLayout(new FlowLayout(2));
        setScrollable(true);
        switch (property.type) {
            case 2:
                Object[] values = (Object[]) property.value;
                choices = new ButtonView[values.length];
                group = property.multiSelect ? null : new RadioGroup();
                for (int i = 0; i < values.length; i++) {
                    ButtonView choice;
                    if (group == null) {
                        choice = new CheckBox(String.valueOf(values[i]));
                        if (isChosen(i)) {
                            // pressing toggles it on (no listener is attached yet)
                            choice.release();
                        }
                    } else {
                        RadioButtonItem radio = new RadioButtonItem(String.valueOf(values[i]));
                        group.add(radio);
                        if (isChosen(i)) {
                            group.select(radio);
                        }
                        choice = radio;
                    }
                    choice.setFocusable(true);
                    choices[i] = choice;
                    add(choice);
                }
                break;
            case 4:
            case 5:
                minutes = property.intValue;
                TimePanel time = new TimePanel(minutes);
                time.setListener(this);
                time.setHandlesInput(true);
                add(time);
                break;
            default:
                text = new TextArea(property.value == null ? "" : property.value.toString(), 255);
                text.setFocusable(true);
                if (property.type == 6) {
                    text.setConstraints(TextField.PASSWORD);
                } else if (property.type == 7) {
                    text.setConstraints(TextField.NUMERIC);
                }
                add(text);
                break;
        }
        addCommand(BACK);
        addCommand(okCommand);
        setDefaultCommand(okCommand);
    }

    private boolean isChosen(int index) {
        for (int i = 0; i < property.indices.length; i++) {
            if (property.indices[i] == index) {
                return true;
            }
        }
        return false;
    }

    /** Builds the editor of p; setListener shows it. */
    public static CommandDispatcher create(Property p, LabeledItem okCmd) {
        return new CommandDispatcher(p, okCmd);
    }

    /** Shows the editor; after OK the edit is stored and okHandler gets the OK command. */
    public void setListener(EventHandler okHandler) {
        handler = okHandler;
        openCentered(getContentPanel().getPreferredSize().getHeight());
    }

    /** Live value of the time editor. */
    void valueChanged(int value) {
        minutes = value;
        clearLayout();
    }

    void fireCommand(LabeledItem cmd) {
        if (cmd != okCommand) {
            close(cmd);
            return;
        }
        store();
        close(cmd);
        if (handler != null) {
            handler.onEvent(new EngineEvent(okCommand));
        }
    }

    /** Writes the edited value into the property. */
    private void store() {
        if (choices != null) {
            // a single choice takes the row the focus is on
            for (int i = 0; group != null && i < choices.length; i++) {
                if (choices[i].isActive()) {
                    group.select((RadioButtonItem) choices[i]);
                }
            }
            int count = 0;
            for (int i = 0; i < choices.length; i++) {
                if (isChecked(choices[i])) {
                    count++;
                }
            }
            if (count == 0 && !property.multiSelect) {
                return;
            }
            int[] indices = new int[count];
            for (int i = 0, n = 0; i < choices.length; i++) {
                if (isChecked(choices[i])) {
                    indices[n++] = i;
                }
            }
            property.indices = indices;
        } else if (text != null) {
            String value = text.getText();
            if (property.type == 7) {
                try {
                    property.setIntValue(Integer.parseInt(value.trim()));
                    return;
                } catch (NumberFormatException e) {
                    // not a number: keep it as text
                }
            }
            property.setValue(value);
        } else {
            property.setIntValue(minutes);
        }
    }

    private static boolean isChecked(ButtonView choice) {
        return choice instanceof CheckBox ? ((CheckBox) choice).isChecked() : ((RadioButtonItem) choice).isChecked();
    }
}
