/*
 * Builds the mail composition screen. A North panel holds To, Cc and Bcc buttons beside their
 * address fields, plus a Subject label and field. The body fills the Center and a divider sits at
 * the South. Pressing one of the three buttons opens an AddressPicker over all ContactStore
 * entries, bound to the matching field. The constructor opens the contact store that the picker's
 * entry list comes from. validateAddresses parses the three address fields and reports the first
 * email that EmailValidator rejects.
 */
package unnamed;

import com.emoze.util.Contact;
import com.emoze.util.ContactStore;
import com.emoze.util.EmailValidator;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ComposeMailForm extends MailListScreen implements EventHandler
{
    /**
     * The address fields are public so code that holds the form, such as the static
     * validateAddresses, can read their text.
     */
    public TextArea toField;
    public TextArea ccField;
    public TextArea bccField;
    public TextArea subjectField;
    public TextArea bodyField;
    
    public ComposeMailForm(String title, String sender, String to[], String cc[], String bcc[], String subject, String body, LabeledItem commandArray[])
    {
        super(commandArray);
        setTitle(title);
        MainGui mgui = MainGui.getInstance();
        final ComposeMailForm t = this;
        attach(mgui, true);
        
        TextArea emailField = new TextArea(sender, 15);
        // Each recipient array is turned into the field's initial text with
        // ServerMessage.joinStrings.
        toField = new TextArea(ServerMessage.joinStrings(to));
        toField.setScrollable(false);
        
        ccField = new TextArea(ServerMessage.joinStrings(cc));
        ccField.setScrollable(false);
        
        bccField = new TextArea(ServerMessage.joinStrings(bcc));
        bccField.setScrollable(false);
        subjectField = new TextArea(subject);
        subjectField.setScrollable(false);
        bodyField = new TextArea(body);
        bodyField.setScrollable(false);
        
        bodyField.resetRows(10);        
        
        BorderLayout borderLayout = new BorderLayout();        
        BorderPanel borderPanel = new BorderPanel(new BorderLayout());
        // Two four-row, one-column grids: the West one holds the captions and the Center one holds
        // the fields, so row n of each lines up.
        GridLayout gridLayout = new GridLayout(4, 1);
        BorderPanel firstColumn = new BorderPanel(gridLayout);
        GridLayout gridLayout1 = new GridLayout(4, 1);
        BorderPanel secondColumn = new BorderPanel(gridLayout1);
        
        setLayout(borderLayout);
        
        {
            ButtonView buttonView;
            String _to = (String) MainGui.getInstance().strings.get("key.to");            
            buttonView = new ButtonView(_to + ":");
            // Each caption takes toField's width, so the three buttons and the Subject label line
            // up in the West column.
            buttonView.getLayoutParams().setWidth(toField.getLayoutParams().getWidth());
            buttonView.getLayoutParams().setAlignment(0);
            buttonView.getLayoutParams().setPadding(0,0,0,0);
            buttonView.setFocusable(true);
            // The form itself listens to all three buttons; onEvent tells them apart only by their
            // caption text.
            buttonView.addActionListener((EventHandler) t);
            firstColumn.add(buttonView);
            
            secondColumn.add(toField);
        }
        
        {
            ButtonView buttonView = null;
            String text = (String) MainGui.getInstance().strings.get("key.cc");            
            buttonView = new ButtonView(text + ":");
            buttonView.getLayoutParams().setWidth(toField.getLayoutParams().getWidth());
            buttonView.getLayoutParams().setPadding(0,0,0,0);
            buttonView.getLayoutParams().setAlignment(0);
            buttonView.setFocusable(true);
            buttonView.addActionListener((EventHandler) t);
            firstColumn.add(buttonView);
            secondColumn.add(ccField);
        }
        
        {
            ButtonView buttonView = null;
            String text = (String) MainGui.getInstance().strings.get("key.bcc");            
            buttonView = new ButtonView(text + ":");
            buttonView.getLayoutParams().setWidth(toField.getLayoutParams().getWidth());
            buttonView.getLayoutParams().setPadding(0,0,0,0);
            buttonView.getLayoutParams().setAlignment(0);
            buttonView.setFocusable(true);
            buttonView.addActionListener((EventHandler) t);
            firstColumn.add(buttonView);
            secondColumn.add(bccField);
        }
        
        {
            // Subject gets a plain Label rather than a button: it is not focusable and registers
            // no listener, so it never opens the address picker.
            Label label = null;
            String text = (String) MainGui.getInstance().strings.get("key.subject");            
            label = new Label(text + ":");
            label.getLayoutParams().setWidth(toField.getLayoutParams().getWidth());
            label.getLayoutParams().setPadding(0,0,0,0);
            firstColumn.add(label);
            secondColumn.add(subjectField);
        }
    
        // The caption column goes West, the fields stretch in the Center, and a divider closes the
        // header block.
        borderPanel.add("West", firstColumn);
        borderPanel.add("Center", secondColumn);
        
        Divider divider = new Divider();
        
        borderPanel.add("South", divider);
        
        borderPanel.getLayoutParams().setPadding(0, 0, 9,  9);
        bodyField.getLayoutParams().setPadding(0, 2, 9,  9);
        
        add("North", borderPanel);
        add("Center", bodyField);

        Divider divider2 = null;
        divider2 = new Divider();
        divider2.getLayoutParams().setPadding(0,1,9,9);
        add("South", divider2);
        
        // Opening the contact store may fail. The error is printed and shown to the user, and the
        // form still finishes building. The catches run from the specific to the general, since
        // both narrower RMS exceptions extend RecordStoreException.
        try
        {
            ContactStore.open();
        }
        catch (RecordStoreFullException re)
        {
            re.printStackTrace();
            MainGui.showError(re.getMessage(), (byte) 1);
        }
        catch (RecordStoreNotFoundException re)
        {
            re.printStackTrace();
            MainGui.showError(re.getMessage(), (byte) 1);
        }
        catch (RecordStoreException re)
        {
            re.printStackTrace();
            MainGui.showError(re.getMessage(), (byte) 1);
        }             
    }
    
    /**
     * Rebuilds each caption as the localized string plus a colon, exactly as the constructor made
     * it, and matches the pressed button's text against them. The two places must stay in step.
     * Text matching none of the three returns without action.
     */
    public final void onEvent(EngineEvent event)
    {
        // The cast holds because the form registers itself only on ButtonView captions.
        ButtonView buttonView = (ButtonView) event.getSource();
        TextArea plainTextEditor = null;
        String text = buttonView.getText();        
        
        String _to = (String) MainGui.getInstance().strings.get("key.to");
        String _cc = (String) MainGui.getInstance().strings.get("key.cc");
        String _bcc = (String) MainGui.getInstance().strings.get("key.bcc");
        
        if (text.equals(_to + ":"))
        {
            plainTextEditor = toField;
        }
        else if (text.equals(_cc + ":"))
        {
            plainTextEditor = ccField;
        }
        else if (text.equals(_bcc + ":"))
        {
            plainTextEditor = bccField;
        }
        else
            return;
        
        // The picker receives every contact entry, an empty initial string, the field to fill and
        // this form.
        AddressPicker addressPicker = new AddressPicker("Mailer - Contacts", ContactStore.getEntries(), "", plainTextEditor, this);
        addressPicker.show();        
    }
    
    /**
     * Runs the base start first, then creates and starts a new DelayedCallThread with this form on
     * every call.
     */
    protected final void onStart()
    {
        super.onStart();
        (new DelayedCallThread(this)).start();
    }
    
    /**
     * Checks To, then Cc, then Bcc, contact by contact. The first email that EmailValidator
     * rejects is shown in an error naming it, and the check ends there, so later contacts and
     * fields are not examined. The method returns nothing in either case.
     */
    final static void validateAddresses(ComposeMailForm composeMailForm)
    {
        final ComposeMailForm t = composeMailForm;
        Contact[] toContacts = null;
        Contact[] ccContacts = null;
        Contact[] bccContacts = null;
        int i = 0;
        
        toContacts = ContactStore.parse(t.toField.getText());
        ccContacts = ContactStore.parse(t.ccField.getText());
        bccContacts = ContactStore.parse(t.bccField.getText());
        
        for (i = 0; i < toContacts.length; i++)
        {
            Contact contact = null;
            contact = toContacts[i];
            
            if (!EmailValidator.isValid(contact.email))
            {
                MainGui.showError("Invalid emails address. Please check: " + contact.email, (byte) 1);
                return;
            }
        }
        
        for (i = 0; i < ccContacts.length; i++)
        {
            Contact contact = null;
            contact = ccContacts[i];
            
            if (!EmailValidator.isValid(contact.email))
            {
                MainGui.showError("Invalid emails address. Please check: " + contact.email, (byte) 1);
                return;
            }
        }
        
        for (i = 0; i < bccContacts.length; i++)
        {
            Contact contact = null;
            contact = bccContacts[i];
            
            if (!EmailValidator.isValid(contact.email))
            {
                MainGui.showError("Invalid emails address. Please check: " + contact.email, (byte) 1);
                return;
            }
        }
    }
}
