package unnamed;

import com.emoze.midlets.EmozeMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The program's commands (with the codes MainGui.onEvent and the other handlers act on),
 * its resource bundles and a few flags shared between screens.
 */
public final class AppCommands {

    // --- navigation ---
    static final LabeledItem backToMailbox = new LabeledItem("Back", 1, (byte) 0);
    static final LabeledItem folderMenu = new LabeledItem("Open", 1, (byte) 0);
    static final LabeledItem settingsBack = new LabeledItem("Back", 2, (byte) 0);
    static final LabeledItem mainBack = new LabeledItem("Back", 3, (byte) 0);
    static final LabeledItem backToMessage = new LabeledItem("Back", 4, (byte) 0);
    static final LabeledItem accountScreenBack = new LabeledItem("Back", 30, (byte) 0);
    static final LabeledItem advancedBack = new LabeledItem("Back", 33, (byte) 0);
    static final LabeledItem mailboxBack = new LabeledItem("Back", 41, (byte) 0);

    // --- account list ---
    public static final LabeledItem accountMenu = new LabeledItem("Open", 13, (byte) 0);
    public static final LabeledItem newAccount = new LabeledItem("New account", 9, (byte) 0);
    public static final LabeledItem accountAbout = new LabeledItem("About", 14, (byte) 0);
    public static final LabeledItem accountDetails = new LabeledItem("Account details", 44, (byte) 0);
    public static final LabeledItem refreshAccounts = new LabeledItem("Refresh", 3, (byte) 0);
    public static final LabeledItem deleteAccount = new LabeledItem("Delete account", 10, (byte) 0);
    public static final LabeledItem startAccount = new LabeledItem("Start", 12, (byte) 0);
    public static final LabeledItem stopAccount = new LabeledItem("Stop", 11, (byte) 0);
    public static final LabeledItem accountsExit = new LabeledItem("Exit", -1, (byte) 0);
    static final LabeledItem addFirstAccount = new LabeledItem("Add account", 53, (byte) 0);

    /** Ends the program; also when it is pressed in a dialog that nobody else handles. */
    public static final LabeledItem exit = new LabeledItem("Exit", 47, (byte) 0) {
        public void onEvent(EngineEvent ev) {
            EmozeMIDlet.getInstance().shutdown();
        }
    };

    // --- new account wizard and account forms ---
    static final LabeledItem wizardNext = new LabeledItem("Next", 8, (byte) 0);
    static final LabeledItem registrationBack = new LabeledItem("Back", 30, (byte) 0);
    static final LabeledItem registrationNext = new LabeledItem("Next", 21, (byte) 0);
    static final LabeledItem registrationSelect = new LabeledItem("Select", 22, (byte) 0);
    static final LabeledItem COMMAND_OK = new LabeledItem("OK", 30, (byte) 0);
    static final LabeledItem COMMAND_CONNECT = new LabeledItem("Connect", 5, (byte) 0);

    // --- mailbox and read screen ---
    static final LabeledItem compose = new LabeledItem("New mail", 6, (byte) 0);
    static final LabeledItem open = new LabeledItem("Open", 7, (byte) 0);
    static final LabeledItem forward = new LabeledItem("Forward", 15, (byte) 0);
    static final LabeledItem reply = new LabeledItem("Reply", 16, (byte) 0);
    static final LabeledItem replyAll = new LabeledItem("Reply all", 17, (byte) 0);
    static final LabeledItem refresh = new LabeledItem("Refresh", 18, (byte) 0);
    static final LabeledItem markRead = new LabeledItem("Mark read", 19, (byte) 0);
    static final LabeledItem markUnread = new LabeledItem("Mark unread", 20, (byte) 0);
    static final LabeledItem select = new LabeledItem("Select", 23, (byte) 0);
    static final LabeledItem selectAll = new LabeledItem("Select all", 24, (byte) 0);
    static final LabeledItem composeMenu = new LabeledItem("Send", 25, (byte) 0);
    static final LabeledItem attachments = new LabeledItem("Attachments", 35, (byte) 0);
    static final LabeledItem editDraft = new LabeledItem("Edit", 39, (byte) 0);
    static final LabeledItem details = new LabeledItem("Details", 40, (byte) 0);
    static final LabeledItem deleteConfirmed = new LabeledItem("Delete", 49, (byte) 0);
    static final LabeledItem settings = new LabeledItem("Settings", 2, (byte) 0);

    // --- dialogs and editors (codes no screen handler acts on) ---
    static final LabeledItem ok = new LabeledItem("OK", 0, (byte) 0);
    static final LabeledItem yes = new LabeledItem("Yes", 26, (byte) 0);
    static final LabeledItem no = new LabeledItem("No", 27, (byte) 0);
    static final LabeledItem SELECT = new LabeledItem("Select", 28, (byte) 0);
    static final LabeledItem SPACER = new LabeledItem("", 29, (byte) 0);

    /** Asks for confirmation, then hands the confirmed delete (49) to MainGui. */
    static final LabeledItem delete = new LabeledItem("Delete", 45, (byte) 0) {
        public void onEvent(EngineEvent ev) {
            if (Dialogs.show("Delete", "Delete the message(s)?", (byte) 0,
                    new LabeledItem[] { no, yes }) == yes) {
                MainGui.getInstance().onEvent(new EngineEvent(deleteConfirmed));
            }
        }
    };

    // --- settings ---
    static final LabeledItem cleanupMenu = new LabeledItem("Cleanup", 34, (byte) 0);
    static final LabeledItem attachmentMenu = new LabeledItem("Attachment size", 36, (byte) 0);

    // --- commands the events carry, update, licence ---
    static final LabeledItem refreshScreen = new LabeledItem("Refresh", 30, (byte) 0);
    static final LabeledItem download = new LabeledItem("Download", 42, (byte) 0);
    static final LabeledItem serverMessage = new LabeledItem("Message", 43, (byte) 0);
    static final LabeledItem license = new LabeledItem("Licence", 48, (byte) 0);
    static final LabeledItem acceptLicense = new LabeledItem("Accept", 50, (byte) 0);
    static final LabeledItem declineLicense = new LabeledItem("Decline", 51, (byte) 0);

    /** Set by SendThread when registration failed: the next account form is refilled. */
    static boolean credentialsPending;
    static String savedUsername = "";
    static String savedPassword = "";
    /** Set when the server refused the account; cleared once its message was shown. */
    static boolean errorShown;
    /** A manual update check: do not open the wizard afterwards. */
    static boolean skipUpdate;
    /** The first-time wizard (53) runs once. */
    static boolean wizardShown;

    private static final Hashtable bundles = new Hashtable();

    private AppCommands() {
    }

    /**
     * Loads (once) the resource bundle "/name.res".
     */
    static IconSet loadBundle(String name) throws IOException {
        synchronized (bundles) {
            IconSet set = (IconSet) bundles.get(name);
            if (set == null) {
                InputStream in = AppCommands.class.getResourceAsStream("/" + name + ".res");
                if (in == null) {
                    throw new IOException("Missing resource /" + name + ".res");
                }
                try {
                    set = IconSet.load(in);
                } finally {
                    in.close();
                }
                bundles.put(name, set);
            }
            return set;
        }
    }

    /**
     * Key of a folder tab icon in the "inbox" bundle: the inbox shows its account type.
     */
    static String iconKey(FolderInfo fi, boolean selected) {
        String key;
        switch (fi.kind) {
            case 2:
                key = "outbox_mail";
                break;
            case 3:
                key = "sent_mail";
                break;
            case 4:
                key = "draft_mail";
                break;
            default:
                switch (fi.index) {
                    case 0:
                    case 1:
                        key = "EE";
                        break;
                    case 2:
                        key = "OWA";
                        break;
                    case 4:
                        key = "yahoo_mail";
                        break;
                    case 5:
                        key = "MSN";
                        break;
                    case 6:
                        key = "POP3";
                        break;
                    case 9:
                        key = "EPC";
                        break;
                    default:
                        key = "gmail_mail";
                        break;
                }
                break;
        }
        return selected ? key + "_sel" : key;
    }
}
