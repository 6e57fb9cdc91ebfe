/*
 * Builds and manages a form for defining a mail account, where the account type given to the
 * constructor picks which labelled text fields are added; type 6 also wires IMAP/POP3 and SSL
 * radio groups, an address field whose listener gets the protocol group, and a checkbox that
 * reuses the incoming credentials for outgoing ones. layoutMailFields adds the server, SSL, port
 * and outgoing rows, and updatePortDefaults fills both port fields from the current radio choices.
 * onPrepare reapplies the stored SSL choice and derives login and server names from the address,
 * then validateFields decides whether the connect command is offered. collectSettings reads every
 * field into a new AccountSettings and stores the incoming credentials in AppCommands, which the
 * constructor restores for the next form when the pending flag is set.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Account definition form. The fields shown depend on the account type.
 */
public final class AccountScreen extends MailListScreen
{

    /**
     * Set once by the constructor; 0 to 7 and 9 are accepted and any other value makes the
     * constructor throw. Types 0 and 9 use the plain username/password fields, type 2 adds server
     * URL and domain, type 6 is the full mail setup, and the rest use the incoming credential
     * fields.
     */
    private int accountType;
    /**
     * Null unless the type 6 setup or layoutMailFields built it; collectSettings checks for null
     * before reading it, while updatePortDefaults expects it to exist.
     */
    protected RadioButtonItem incomingImap;
    protected RadioButtonItem incomingPop;
    private RadioButtonItem incomingSslUse;
    private RadioButtonItem incomingSslNoUse;
    private RadioGroup incomingGroup;
    private RadioGroup outgoingGroup;
    /**
     * Last SSL choice passed to applySecurity; each onPrepare on a type 6 form reselects both SSL
     * groups from it.
     */
    private boolean useSsl = false;
    private RadioButtonItem outgoingSslUse;
    private RadioButtonItem outgoingSslNoUse;
    /**
     * When checked, the outgoing username and password follow the incoming ones: onPrepare copies
     * them, collectSettings takes the incoming values, and validateFields does not require them.
     */
    private CheckBox credentialsCheckBox;
    private TextArea incomingServer;
    private TextArea incomingPort;
    protected TextArea emailAddress;
    private TextArea incomingUsername;
    private TextArea incomingPassword;
    private TextArea serverUrl;
    /**
     * Created only for type 2, so for every other type textOf reads it as an empty string.
     */
    private TextArea domain;
    private TextArea username;
    private TextArea password;
    private TextArea outgoingServer;
    private TextArea outgoingPort;
    private TextArea outgoingPassword;
    private TextArea outgoingUsername;
    private TextArea displayName;

    public AccountScreen(LabeledItem[] items, int type, EventHandler handler) {
        super(items);
        attach(handler, true);
        setScrollable(true);
        
        setLayout(new FlowLayout(2));
        accountType = type;

        // The incoming credential fields are created ahead of the switch because several types
        // share them; an instance that is already set is kept.
        if (incomingUsername == null) {
            incomingUsername = new TextArea("", 255);
            incomingPassword = new TextArea("", 255);
        }
        // Restores the credentials collectSettings last saved, once only: clearing the flag means
        // the next form starts empty unless the flag is set again.
        if (AppCommands.credentialsPending) {
            incomingUsername.setText(AppCommands.savedUsername);
            incomingPassword.setText(AppCommands.savedPassword);
            AppCommands.credentialsPending = false;
        }
        incomingPassword.setConstraints(TextField.PASSWORD);
        outgoingUsername = new TextArea("", 255);
        outgoingPassword = new TextArea("", 255);
        outgoingPassword.setConstraints(TextField.PASSWORD);
        incomingPort = new TextArea("", 255);
        incomingPort.setConstraints(TextField.NUMERIC);
        incomingServer = new TextArea("", 255);
        emailAddress = new TextArea("", 255);
        serverUrl = new TextArea("", 255);
        serverUrl.setConstraints(TextField.URL);
        username = new TextArea("", 255);
        password = new TextArea("", 255);
        password.setConstraints(TextField.PASSWORD);
        outgoingServer = new TextArea("", 255);
        outgoingPort = new TextArea("", 255);
        outgoingPort.setConstraints(TextField.NUMERIC);
        displayName = new TextArea("", 255);
        credentialsCheckBox = new CheckBox("Use incoming credentials");
        credentialsCheckBox.getLayoutParams().setAlignment(0);

        // The radio items built in case 6 are not added to the form here; layoutMailFields creates
        // new ones and adds them along with the server and port rows.
        switch (accountType) {
            case 0:
            case 9:
                add(new Label("Username:"));
                add(username);
                add(new Label("Password:"));
                add(password);
                break;

            case 1:
            case 3:
                add(new Label("Username:"));
                add(incomingUsername);
                add(new Label("Password:"));
                add(incomingPassword);
                break;

            case 2:
                add(new Label(MainGui.getInstance().strings.get("key.serverUrl") + ":"));
                add(serverUrl);
                domain = new TextArea();
                add(new Label(MainGui.getInstance().strings.get("key.domain") + ":"));
                add(domain);
                add(new Label("Username:"));
                add(incomingUsername);
                add(new Label("Password:"));
                add(incomingPassword);
                break;

            case 4:
            case 5:
                add(new Label("Username:"));
                add(incomingUsername);
                add(new Label("Password:"));
                add(incomingPassword);
                break;

            case 6:
                incomingImap = new RadioButtonItem("IMAP");
                incomingImap.setWidth(getWidth() / 2);
                incomingPop = new RadioButtonItem("POP3");
                incomingPop.setWidth(getWidth() / 2);
                RadioGroup protocolGroup = new RadioGroup();
                protocolGroup.add(incomingPop);
                protocolGroup.add(incomingImap);
                incomingImap.setInputField(incomingServer);
                incomingImap.setTextField(incomingServer);

                BorderPanel imapPopPair = new BorderPanel(new FlowLayout(1));
                imapPopPair.add(incomingPop);
                imapPopPair.add(incomingImap);

                incomingImap.addActionListener(new DisconnectAction(this));
                incomingPop.addActionListener(new DismissListener(this));

                add(new Label("Email Address:"));
                add(emailAddress); 

                // Edits to the address are handed to IspSettingsFetcher together with the
                // IMAP/POP3 group.
                emailAddress.addListener(new IspSettingsFetcher(this, protocolGroup));

                add(new Label("Incoming Username:"));
                add(incomingUsername);
                add(new Label("Incoming Password:"));
                add(incomingPassword);

                incomingSslUse = new RadioButtonItem("Use");
                incomingSslUse.setWidth(getWidth() / 2);
                incomingSslUse.addActionListener(new ToggleListener2(this));
                incomingSslNoUse = new RadioButtonItem("Don't Use");
                incomingSslNoUse.setWidth(getWidth() / 2);
                incomingSslNoUse.setInputField(incomingPort);
                incomingSslNoUse.setNextField(incomingServer);
                incomingSslNoUse.addActionListener(new RefreshListener(this));
                incomingGroup = new RadioGroup();
                incomingGroup.add(incomingSslUse);
                incomingGroup.add(incomingSslNoUse);
                BorderPanel useSslPair = new BorderPanel(new FlowLayout(1));
                useSslPair.add(incomingSslUse);
                useSslPair.add(incomingSslNoUse);
                // Both SSL groups start on Use, so updatePortDefaults below picks SMTP port 465
                // and the SSL port for whichever incoming protocol is checked.
                incomingGroup.select(incomingSslUse);
                credentialsCheckBox.addActionListener(new ToggleEnabledAction(this));

                // outgoing
                outgoingSslUse = new RadioButtonItem("Use");
                outgoingSslUse.setWidth(getWidth() / 2);
                outgoingSslUse.addActionListener(new RefreshAction(this));
                outgoingSslNoUse = new RadioButtonItem("Don't Use");
                outgoingSslNoUse.setWidth(getWidth() / 2);
                outgoingSslNoUse.setInputField(outgoingPort);
                outgoingSslNoUse.setNextField(outgoingServer);
                outgoingSslNoUse.addActionListener(new ConnectAction(this));
                outgoingGroup = new RadioGroup();
                outgoingGroup.add(outgoingSslUse);
                outgoingGroup.add(outgoingSslNoUse);
                BorderPanel outputSslPair = new BorderPanel(new FlowLayout(1));
                outputSslPair.add(outgoingSslUse);
                outputSslPair.add(outgoingSslNoUse);
                outgoingGroup.select(outgoingSslUse);
                updatePortDefaults();
                break;

            case 7:
                add(new Label("Username:"));
                add(incomingUsername);
                add(new Label("Password:"));
                add(incomingPassword);
                break;

            default:
                // Any type outside the listed cases aborts construction; rethrow lets the checked
                // Exception escape undeclared, and the throw statement ends the branch for the
                // compiler.
                throw rethrow(new Exception("the account type is wrong at EmozeAccountDefinitionForm C'Tor"));
            }                    
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown unchanged;
        // the RuntimeException return type never yields a value and only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
    

    /**
     * Collects the values of all fields into a new {@link AccountSettings}.
     */
    public final AccountSettings collectSettings() {
        AccountSettings settings = new AccountSettings();
        
        // Example: type 9 with an empty display name and username "jo" gets label "jo"; type 1
        // would take the incoming username field instead.
        settings.label = textOf(displayName);
        if (settings.label.length() == 0) {
            // fall back to the login name when no display name is given
            settings.label = (accountType == 0
                              || accountType == 9) ? textOf(username) : textOf(incomingUsername);
        }
        settings.proxyHost = textOf(incomingServer);
        settings.proxyUser = textOf(outgoingServer);
        settings.accountName = textOf(username);
        settings.password = textOf(password);
        // Radio choices exist only after the type 6 setup or layoutMailFields; otherwise sslMode,
        // timeout and authType keep the values AccountSettings starts with. Checked maps to 1,
        // unchecked to 0.
        if (incomingSslUse != null) {
            settings.sslMode = incomingSslUse.isChecked() ? 1 : 0;
        }
        settings.pop3Port = parsePort(incomingPort);
        settings.smtpPort = parsePort(outgoingPort);
        if (outgoingSslUse != null) {
            settings.timeout = outgoingSslUse.isChecked() ? 1 : 0;
        }
        if (incomingImap != null) {
            settings.authType = incomingImap.isChecked() ? 1 : 0;
        }
        settings.inboxName = textOf(incomingUsername);
        settings.sentName = textOf(incomingPassword);
        // Saved so the constructor of a later form can restore them when
        // AppCommands.credentialsPending is set.
        AppCommands.savedUsername = settings.inboxName;
        AppCommands.savedPassword = settings.sentName;
        // With the checkbox on, draftsName and trashName take the incoming username and password
        // instead of the outgoing fields.
        settings.draftsName = credentialsCheckBox.isChecked() ? settings.inboxName : textOf(outgoingUsername);
        settings.trashName = credentialsCheckBox.isChecked() ? settings.sentName : textOf(outgoingPassword);
        settings.smtpHost = textOf(domain);
        settings.imapHost = textOf(serverUrl);
        settings.accountType = accountType;
        settings.emailAddress = textOf(emailAddress);
        return settings;
    }

    /**
     * Gives 0 for null, a component that is not a TextArea, or text Integer.parseInt rejects, such
     * as "" or "99x"; every Throwable is caught, so a bad port never aborts collectSettings.
     */
    private static int parsePort(Component c) {
        try {
            return c instanceof TextArea ? Integer.parseInt(((TextArea) c).getText()) : 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * Fields not created for the current account type read as empty strings rather than null.
     */
    private static String textOf(TextArea c) {
        return c == null ? "" : c.getText();
    }

    @Override
    public final void setAccountType(int accType) {
        // The offered commands are recomputed after the superclass has applied the new type.
        super.setAccountType(accType);
        validateFields();
    }

    /**
     * Only direct TextArea children of the content panel are checked. Example: a type 1 form with
     * a username but an empty password offers only OK; once the password is filled, the next call
     * adds CONNECT.
     */
    void validateFields() {
        // OK is always offered; connect only once every required text field is filled
        boolean valid = true;
        BorderPanel content = getContentPanel();
        for (int i = 0; i < content.size(); i++) {
            Component child = content.getComponent(i);
            if (child instanceof TextArea) {
                TextArea area = (TextArea) child;
                // The outgoing credential fields are exempt while the checkbox makes them mirror
                // the incoming ones.
                if ((outgoingUsername == child || outgoingPassword == child)
                        && credentialsCheckBox.isChecked()) {

                } else if (area.getText() == null || area.getText().length() == 0) {
                    valid = false;
                }
            }
        }
        if (valid) {
            // Commands are rebuilt from scratch on each call, so repeated validation never adds
            // duplicates.
            removeAllCommands();
            addCommand(AppCommands.COMMAND_OK);
            addCommand(AppCommands.COMMAND_CONNECT);
        } else {
            removeAllCommands();
            addCommand(AppCommands.COMMAND_OK);
        }
    }
    
    protected final void onPrepare() {
        super.onPrepare();
        // For type 6 the SSL radios are reset from useSsl and the port fields are then overwritten
        // with the defaults for that choice, replacing any edited port.
        if (accountType == 6) {
            
            if (useSsl) {
                incomingGroup.select(incomingSslUse);
                outgoingGroup.select(outgoingSslUse);
            } else {
                incomingGroup.select(incomingSslNoUse);
                outgoingGroup.select(outgoingSslNoUse);
            }
            updatePortDefaults();
        }

        String email = emailAddress.getText();
        try {
            if (accountType == 6) {
                // derive login and server names from the e-mail address
                if(incomingUsername.getText().length() ==0) {
                    // Example: address "user@host" fills an empty username with "user". Without an
                    // "@", indexOf returns -1, substring throws and the catch below takes over.
                    incomingUsername.setText(email.substring(0, email.indexOf("@")));
                }
                if (credentialsCheckBox.isChecked()) {
                    outgoingUsername.setText(incomingUsername.getText());
                    outgoingPassword.setText(incomingPassword.getText());
                }

                // The server name is the text after the first "@", "host" in the example; with no
                // "@" the start index becomes 0 and the whole text is kept. Only empty server
                // fields are filled.
                String domain = emailAddress.getText();
                domain = domain.substring(domain.indexOf("@") + 1);
                if (incomingServer.getText().length() == 0) {
                    incomingServer.setText(domain);
                }
                if (outgoingServer.getText().length() == 0) {
                    outgoingServer.setText(domain);
                }
                
            }
            validateFields();
        } catch (Throwable th) {
            // Any failure above, such as an address without "@" while the username is empty, skips
            // validateFields and starts a BackgroundTask for this screen instead.
            new BackgroundTask(this).start();
        }
    }

    /**
     * Replaces the radio items and groups with new instances, so the fields point at these
     * afterwards; it relies on the text fields and checkbox the constructor created. POP3 and both
     * SSL Use options are selected, which makes the port defaults 995 and 465.
     */
    public final void layoutMailFields() {

        incomingImap = new RadioButtonItem("IMAP");
        incomingImap.setWidth(getWidth() / 2);
        incomingPop = new RadioButtonItem("POP3");
        incomingPop.setWidth(getWidth() / 2);
        RadioGroup protocolGroup = new RadioGroup();
        protocolGroup.add(incomingPop);
        protocolGroup.add(incomingImap);
        incomingImap.setInputField(incomingServer);
        incomingImap.setTextField(incomingServer);

        BorderPanel imapPopPair = new BorderPanel(new FlowLayout(1));
        imapPopPair.add(incomingPop);
        imapPopPair.add(incomingImap);

        incomingImap.addActionListener(new DisconnectAction(this));
        incomingPop.addActionListener(new DismissListener(this));
        add(imapPopPair);
        protocolGroup.select(incomingPop);

        add(new Label("Incoming Server IP/Name:"));
        add(incomingServer);  // incoming
        add(new Label("USE SSL on Incoming?"));
        incomingSslUse = new RadioButtonItem("Use");
        incomingSslUse.setWidth(getWidth() / 2);
        incomingSslUse.addActionListener(new ToggleListener2(this));
        incomingSslNoUse = new RadioButtonItem("Don't Use");
        incomingSslNoUse.setWidth(getWidth() / 2);
        incomingSslNoUse.setInputField(incomingPort);
        incomingSslNoUse.setNextField(incomingServer);
        incomingSslNoUse.addActionListener(new RefreshListener(this));
        incomingGroup = new RadioGroup();
        incomingGroup.add(incomingSslUse);
        incomingGroup.add(incomingSslNoUse);
        BorderPanel useSslPair = new BorderPanel(new FlowLayout(1));
        useSslPair.add(incomingSslUse);
        useSslPair.add(incomingSslNoUse);
        add(useSslPair);
        incomingGroup.select(incomingSslUse);

        add(new Label("Incoming Server Port:"));
        add(incomingPort);
        add(new Divider());
        credentialsCheckBox.addActionListener(new ToggleEnabledAction(this));
        add(credentialsCheckBox);

        add(new Label("Outgoing Username:"));
        add(outgoingUsername);
        add(new Label("Outgoing Password:"));
        add(outgoingPassword);

        add(new Label("Outgoing Server IP/Name:"));
        add(outgoingServer);
        add(new Label("USE SSL on Outgoing?"));
        outgoingSslUse = new RadioButtonItem("Use");
        outgoingSslUse.setWidth(getWidth() / 2);
        outgoingSslUse.addActionListener(new RefreshAction(this));
        outgoingSslNoUse = new RadioButtonItem("Don't Use");
        outgoingSslNoUse.setWidth(getWidth() / 2);
        outgoingSslNoUse.setInputField(outgoingPort);
        outgoingSslNoUse.setNextField(outgoingServer);
        outgoingSslNoUse.addActionListener(new ConnectAction(this));
        outgoingGroup = new RadioGroup();
        outgoingGroup.add(outgoingSslUse);
        outgoingGroup.add(outgoingSslNoUse);
        BorderPanel outputSslPair = new BorderPanel(new FlowLayout(1));
        outputSslPair.add(outgoingSslUse);
        outputSslPair.add(outgoingSslNoUse);
        add(outputSslPair);
        outgoingGroup.select(outgoingSslUse);
        add(new Label("Outgoing Server Port:"));
        add(outgoingPort);

        updatePortDefaults();
    }

    /** Selects SSL (or not) on both sides, as the ISP look-up found it. */
    final void applySecurity(boolean ssl) {
        // Both SSL groups must already exist, from the type 6 setup or layoutMailFields. The
        // choice is kept in useSsl so onPrepare can reapply it; the ports are not updated here.
        useSsl = ssl;
        incomingGroup.select(ssl ? incomingSslUse : incomingSslNoUse);
        outgoingGroup.select(ssl ? outgoingSslUse : outgoingSslNoUse);
    }

    final CheckBox getEnableSwitch() {
        return credentialsCheckBox;
    }

    /**
     * Returns the outgoing username field; getPasswordField returns the outgoing password, while
     * getServerField and getPortField return the incoming server and port.
     */
    final TextArea getListField() {
        return outgoingUsername;
    }

    final TextArea getPasswordField() {
        return outgoingPassword;
    }

    final TextArea getServerField() {
        return incomingServer;
    }

    final TextArea getPortField() {
        return incomingPort;
    }

    // default ports for IMAP/POP3 and SMTP, with and without SSL
    void updatePortDefaults() {

        // Needs incomingImap, incomingSslUse and outgoingSslUse already built, so it runs only
        // after the type 6 setup or layoutMailFields. IMAP gives 993 with SSL or 143 without, POP3
        // gives 995 or 110, and outgoing gives 465 or 25; the existing port text is always
        // overwritten.
        if (incomingImap.isChecked()) {
            if (incomingSslUse.isChecked()) {
                incomingPort.setText("993");
            } else {
                incomingPort.setText("143");
            }
        } else {
            // pop3
            if (incomingSslUse.isChecked()) {
                incomingPort.setText("995");
            } else {
                incomingPort.setText("110");
            }
        }
        if (outgoingSslUse.isChecked()) {
            outgoingPort.setText("465");
        } else {
            outgoingPort.setText("25");
        }
    }

}
