package unnamed;

import com.emoze.util.Contact;

import java.util.Vector;

/**
 * The contact picker of the compose screen: a search field over the list of the matching
 * contacts. Picking a contact appends its address to the target field and returns to the
 * compose screen; Back returns without a change.
 */
public final class AddressPicker extends MailListScreen implements EventHandler {
    public TextArea searchField;
    public AccountRef resultList;
    public Runnable2 parent;
    private final TextArea target;
    private final ToggleListener filterListener;
    private final LabeledItem pickCommand;
    private final LabeledItem backCommand;

    public AddressPicker(String title, Vector contacts, String filter, TextArea target, Runnable2 parent) {
        super(null);
        this.target = target;
        this.parent = parent;
        setTitle(title);
        backCommand = new LabeledItem("Back", 37, (byte) 0);
        pickCommand = new LabeledItem("Select", 38, (byte) 0) {
            public void onEvent(EngineEvent ev) {
                pick();
            }
        };
        addCommand(backCommand);
        addCommand(pickCommand);
        attach(new CommandDispatcher2(this), true);

        FilterLayout model = new FilterLayout(contacts);
        searchField = new TextArea(filter == null ? "" : filter, 64);
        searchField.setFocusable(true);
        searchField.addListener(this);
        resultList = new AccountRef(model);
        resultList.setFocusable(true);
        resultList.setListener(this);
        filterListener = new ToggleListener(this, model);

        setLayout(new BorderLayout());
        BorderPanel search = new BorderPanel(new BorderLayout());
        search.add("West", new Label("Find:"));
        search.add("Center", searchField);
        add("North", search);
        add("Center", resultList);
        filterListener.onSelectionChanged(0, 0);
    }

    protected void onStart() {
        super.onStart();
        // FIRE where nothing else takes it picks the selected contact
        new ItemSelectAction(this).select(pickCommand, backCommand);
    }

    /** The search text was edited, or a contact was chosen in the list. */
    public void onEvent(EngineEvent event) {
        if (event.getSource() == searchField) {
            filterListener.onSelectionChanged(0, 0);
        } else if (event.getSource() == resultList) {
            pick();
        }
    }

    /** Appends the selected contact's address to the target field and goes back. */
    private void pick() {
        Contact contact = (Contact) resultList.getSelectedItem();
        if (contact == null || contact.email == null) {
            return;
        }
        String text = target.getText().trim();
        if (text.length() > 0 && !text.endsWith(";") && !text.endsWith(",")) {
            text = text + "; ";
        } else if (text.length() > 0) {
            text = text + " ";
        }
        target.setText(text + contact.email);
        parent.show();
    }
}
