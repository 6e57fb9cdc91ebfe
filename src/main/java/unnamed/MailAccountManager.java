/*
 * Bridges the mail engine and the screens through a single eagerly created instance. createEngine
 * must run first: it sets the logger, message store, engine and activeEntry that most other
 * methods use. Engine callbacks arrive in onEngineEvent, which turns them into a connection state
 * kept in the cached AccountSettings' protocolType and into menu, sound and error updates.
 * activeEntry selects the account that sending, saving, deleting and paging work on. buffer caches
 * the account list and keeps those states across reloads, and a notify-on-new-mail option is kept
 * in the AppProperties record store.
 */
package unnamed;

import com.emoze.midlets.EmozeMIDlet;
import com.emoze.util.Contact;
import com.emoze.util.ContactStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * createEngine passes this object to engine.init as its callback.
 */
public final class MailAccountManager implements ComposeCallback
{
    private MailEngine		  engine;
    private EventDispatcher2  engineLog;
    private SessionFactory    mailStore;
    /**
     * Start index of the current page, shared by all instances; getRecentMessages recomputes it on
     * every call.
     */
    private static int		  cursor = 0;
    /**
     * End of the last page served for each folder type, indexed by the type argument of
     * getRecentMessages, so type must be 0 to 4.
     */
    private static int[]	  pageEnds = new int[5];
    private static boolean	  until = true;
    public Descriptor           activeEntry;
    /**
     * Created when the class loads; the static helpers below all work through this one object, so
     * createEngine must have run on it before they are used.
     */
    private static MailAccountManager	instance = new MailAccountManager();
    /**
     * Follows the order of typeNames but has null at indexes 1 and 2 and only seven entries, so an
     * index valid for typeNames may be null or out of range here.
     */
    private static String[]  shortNames;
    /**
     * Only index 0 is set to 1; the other nine entries start at 0.
     */
    public static int[]		  flags;
    private static String[]  typeNames;
    /**
     * Cached AccountSettings list; null until loadAccounts first runs, then replaced only on a
     * reload.
     */
    private Vector  buffer;
    public int      mode;
    /**
     * Time in milliseconds of the last network error shown, used for the 30 second limit in
     * onEngineEvent.
     */
    private long	 lastErrorTime;
    /**
     * Whether new unread mail plays a notification; true until loadOption or saveOption sets it.
     */
    private boolean notifyNewMail = true;

    static {
        shortNames = new String[] {	"Office mail", null, null, "Gmail", "Yahoo", "Hotmail", "POP3 / IMAP" };
        flags = new int[10];
        flags[0] = 1;
        typeNames = new String[] {	"Office mail", "Lotus", "Outlook WEB Access", "Gmail", "Yahoo", "Hotmail", "POP3 / IMAP", null, null, "PC Connector"	};
    }

    public static MailAccountManager getInstance()
    {
        return instance;
    }

    /**
     * Indexes 7 and 8 return null, and any index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTypeName(int aIndex)
    {
        return typeNames[aIndex];
    }

    public static String[] getShortNames()
    {
        return shortNames;
    }

    /**
     * The option is loaded first so notifyNewMail is correct before any mail event arrives. The
     * logger must exist before the engine and store are used, because both are given it.
     * activeEntry is created before init because init registers this object as the callback, and
     * onEngineEvent and refreshCommands read activeEntry.localId. The engine's init result is
     * returned unchanged.
     */
    public final int createEngine() {
        loadOption(true);
        engineLog = new EventDispatcher2(0);
        mailStore = new RmsMessageStore();
        System.out.println("CMAEngineDispatcher.CreateEngine(m_Logger);");
        engine = MailEngine.create(engineLog);
        System.out.println("after CMAEngineDispatcher.CreateEngine(m_Logger);");
        activeEntry = new Descriptor();
        System.out.println("m_Engine.Init(m_PM, this, )");
        return engine.init(mailStore, this, "");
    }

    /**
     * Opens a new session on each call; it needs createEngine to have set mailStore and engineLog.
     */
    public final ItemStore getStore(long aAccountId)
    {
        return mailStore.openSession(aAccountId, engineLog);
    }

    /**
     * Status events map to a connection state: 0 gives 2 (connecting); 1, 4 and 9 give 3
     * (connected); 2, 5 and 11 give 1 (disconnected). aCaller.localId names the account. anAccount
     * is read only for event 12, which is why stopAccount and startAccount can pass null with
     * events 2 and 0.
     */
    public final void onEngineEvent(Descriptor aCaller, Descriptor anAccount, int anEvent, int aCode, String aMessage)
    {
        switch (anEvent) {
            default:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, (new StringBuffer("STATUS general(")).append(anEvent).append(")\n").toString());
                break;

            case 0:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS connecting\n");
                setAccountState(aCaller.localId, (byte)2);
                break;

            case 1:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS connected\n");
                setAccountState(aCaller.localId, (byte)3);
                break;

            case 2:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS disconnected\n");
                setAccountState(aCaller.localId, (byte)1);
                break;

            case 4:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS logged in\n");
                setAccountState(aCaller.localId, (byte)3);
                break;

            case 5:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, (new StringBuffer("STATUS peer disconnected ")).append(aCode).append("\n").toString());
                MainGui.showError("The server is not reachable due to Network issues...", (byte)1);
                setAccountState(aCaller.localId, (byte)1);
                break;

            case 9:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS steady\n");
                setAccountState(aCaller.localId, (byte)3);
                break;

            case 11:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS finished\n");
                setAccountState(aCaller.localId, (byte)1);
                break;

            case -1:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, (new StringBuffer("STATUS error ")).append(aCode).append("\n").toString());
                switch(aCode)
                {
                    // For a known account, only the first network error within 30 seconds changes
                    // the state and shows a message. Example: errors at 10000 and 25000 ms differ
                    // by 15000, so the second returns at once; one at 41000 differs by 31000 and
                    // is shown. An unknown account falls through to break and shows nothing.
                    case -5:
                        AccountSettings account;
                        if((account = findAccount(aCaller.localId, false)) != null)
                        {
                            // show the network error at most once every 30 seconds
                            long now;
                            if((now = System.currentTimeMillis()) - lastErrorTime < 30000L)
                                return;
                            lastErrorTime = now;
                            setAccountState(aCaller.localId, (byte)2);
                            MainGui.showError((new StringBuffer("The account ")).append(account.label).append(" cann't be connected due to Network issues...").toString(), (byte)1);
                            return;
                        }
                        break;
                    case -1:
                        MainGui.showError(aMessage, (byte)1);
                        break;
                    case -13:
                        // Records that an error message is on screen before showing it.
                        AppCommands.errorShown = true;
                        MainGui.getInstance().showMessage(aMessage);
                        break;
                    case -101:
                        MainGui.showError("Incompatible application version, please update", (byte)5);
                        break;
                }
                break;

            case 12:
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "STATUS item event\n");
                // Only item types 0 and 7 go further; other item events are just logged.
                if(aCaller.type != 0 && aCaller.type != 7)
                    break;
                ItemStore store = getStore(anAccount.localId);
                switch (aCaller.state) {
                    default:
                        System.out.println((new StringBuffer("unexpected state for mail, State:")).append(aCaller.state).toString());
                        break;

                    // States 2 and 3 are both treated as a removed mail.
                    case 2:
                    case 3:
                        System.out.println("message deleted");
                        MainGui.getInstance().refreshIfMailbox();
                        break;

                    case 1:
                        ServerMessage message = (ServerMessage)store.getItem(aCaller);
                        // The mail's parentId is used as the account id here, not aCaller.localId.
                        setAccountState(aCaller.parentId, (byte)3);
                        System.out.println("new mail has arrived");
                        int unread;
                        // Bit value 2 of revision marks a read mail. Example: revision 5 gives 5 &
                        // 2 = 0, so unread is 1 and the sound plays if notifyNewMail is set;
                        // revision 6 gives 2, so unread is 0.
                        if((unread = (message.revision & 2) != 0 ? 0 : 1) != 0 && notifyNewMail)
                            MainGui.getInstance().playNotification();
                        // The list on screen is updated only when the mail belongs to the active
                        // account.
                        if(anAccount.localId == activeEntry.localId)
                            MainGui.getInstance().notifyMessageChanged(new ContactItem(message, aCaller));
                        break;
                }
                break;
        }
    }

    /**
     * AccountStore descriptors are matched on localId and each match is mapped to its uid; the
     * cached settings with that uid then get the new state. The method returns early, skipping
     * refreshCommands, when no cached settings match or when the state already equals aState.
     * refreshCommands runs only after the whole list has been walked.
     */
    private void setAccountState(long anAccountId, byte aState) {
        AccountStore accountStore;
        Vector vector = (accountStore = AccountStore.getInstance(engineLog)).listAccounts();
        for(int i = 0; i < vector.size(); i++)
        {
            Descriptor entry;
            if((entry = (Descriptor) vector.elementAt(i)).localId == anAccountId)
            {
                long uid = accountStore.getAccount(entry).uid;
                AccountSettings account;
                if((account = findAccount(uid, false)) != null && account.protocolType != aState)
                {
                    account.protocolType = aState;
                    continue;
                }
                engineLog.dispatch(EventDispatcher2.LEVEL_WARN, "Account not found");
                return;
            }
        }

        refreshCommands();
    }

    /**
     * Searches the account list by uid. account is reset to null after each miss, so a search that
     * ends without a match yields null. At most one reload is tried, since the second call passes
     * aReload true.
     */
    private AccountSettings findAccount(long aUid, boolean aReload) {
        Vector vector = loadAccounts(aReload);
        AccountSettings account = null;
        for(int i = 0; i < vector.size(); i++)
        {
            if((account = (AccountSettings) vector.elementAt(i)).uid == aUid)
                break;
            account = null;
        }
        // not in the cached list: reload the accounts and look again
        if(!aReload && account == null)
        {
            account = findAccount(aUid, true);
            return account;
        }
        return account;
    }

    /**
     * Rebuilds the menu only when the current screen is a MailListScreen in state 0 with more than
     * two commands and the active account is found. activeEntry.localId is looked up as a uid,
     * which matches how switchAccount fills it.
     */
    private void refreshCommands()
    {
        MailListScreen listScreen;
        Runnable2 screen = Display2.getInstance().getCurrent();
        long accountId = activeEntry.localId;
        AccountSettings account = findAccount(accountId, false);
        if(screen instanceof MailListScreen && (listScreen = (MailListScreen)screen).state == 0 && listScreen.getCommandCount() > 2 && account != null)
        {
            // States 2 and 3 (connecting, connected) offer stopAccount; any other state offers
            // startAccount in the same menu slot.
            switch(account.protocolType)
            {
                default:
                    screen.removeAllCommands();
                    screen.addCommand(AppCommands.accountMenu);
                    screen.addCommand(AppCommands.newAccount);
                    screen.addCommand(AppCommands.accountAbout);
                    screen.addCommand(AppCommands.accountDetails);
                    screen.addCommand(AppCommands.refreshAccounts);
                    screen.addCommand(AppCommands.deleteAccount);
                    screen.addCommand(AppCommands.startAccount);
                    screen.addCommand(AppCommands.accountsExit);
                    break;

                case 2:
                case 3:
                    screen.removeAllCommands();
                    screen.addCommand(AppCommands.accountMenu);
                    screen.addCommand(AppCommands.newAccount);
                    screen.addCommand(AppCommands.accountAbout);
                    screen.addCommand(AppCommands.accountDetails);
                    screen.addCommand(AppCommands.refreshAccounts);
                    screen.addCommand(AppCommands.deleteAccount);
                    screen.addCommand(AppCommands.stopAccount);
                    screen.addCommand(AppCommands.accountsExit);
                    break;
            }
            screen.updateMenu();
        }
    }

    /**
     * Page bounds are cursor = pageEnds[type] + start - 5, clamped at 0, and end = cursor + 5.
     * Example: a first call with type 0 and start 0 gives -5, clamped to 0, so end is 5. Once a
     * folder matches, pageEnds[0] becomes 5. A later call with start 5 then gives cursor 5 and end
     * 10.
     */
    public final Vector getRecentMessages(int type, int start)
    {
        cursor = pageEnds[type] + start - 5;
        if(!until)
            cursor--;
        if(cursor < 0)
            cursor = 0;
        int end = cursor + 5;
        Vector messages = new Vector();
        ItemStore store = getStore(instance.activeEntry.localId);
        Descriptor query = new Descriptor();
        query.localId = instance.activeEntry.localId;
        // Type 9 with the account's localId asks the store for that account's folders.
        query.type = 9;
        Vector folders = store.listItems(query);
        for(int k = 0; k < folders.size(); k++)
        {
            Descriptor folder = (Descriptor)folders.elementAt(k);
            ContactItem2 folderItem;
            // A folder matches when its item's recordId equals type; each readable message in it
            // is wrapped together with its descriptor.
            if((folderItem = (ContactItem2)store.getItem(folder)) != null && folderItem.recordId == type)
            {
                Vector entries = store.listItems(folder);
                for(int m = 0; m < entries.size(); m++)
                {
                    Descriptor entry = (Descriptor)entries.elementAt(m);
                    ServerMessage message;
                    if((message = (ServerMessage)store.getItem(entry)) != null)
                        messages.addElement(new ContactItem(message, entry));
                }

                // The paging state moves only when a folder matched.
                cursor = end;
                pageEnds[type] = end;
            }
        }
        return messages;
    }

    public final Vector getAccounts()
    {
        return loadAccounts(false);
    }

    /**
     * Without aReload the cached vector is returned as is, so every caller gets the same Vector
     * object until the next reload replaces it.
     */
    private Vector loadAccounts(boolean aReload)
    {
        Hashtable savedStates;
        if(buffer == null || aReload)
        {
            // keep the connection states of the accounts across the reload
            savedStates = null;
            if(buffer != null)
            {
                savedStates = new Hashtable(buffer.size());
                for(int i = 0; i < buffer.size(); i++)
                {
                    AccountSettings account;
                    if((account = (AccountSettings)buffer.elementAt(i)) != null)
                        savedStates.put(new Long(account.uid), new Byte(account.protocolType));
                }

            }
            buffer = new Vector();
            AccountStore accountStore;
            Vector entries = (accountStore = AccountStore.getInstance(engineLog)).listAccounts();
            for(int i = 0; i < entries.size(); i++)
            {
                AccountSettings account = accountStore.getAccount((Descriptor)entries.elementAt(i));
                Byte state;
                // Accounts that were not in the old cache keep the protocolType read from
                // AccountStore.
                if(savedStates != null && (state = (Byte)savedStates.get(new Long(account.uid))) != null)
                    account.protocolType = state.byteValue();
                buffer.addElement(account);
            }

        }
        return buffer;
    }

    /**
     * Reads the settings fresh from AccountStore through the active descriptor, so the connection
     * state kept in the cache is not seen here; findCurrentAccount returns the cached object
     * instead.
     */
    public final AccountSettings getCurrentAccount()
    {
        return AccountStore.getInstance(engineLog).getAccount(activeEntry);
    }

    public final AccountSettings findCurrentAccount()
    {
        long accountId = activeEntry.localId;
        return findAccount(accountId, false);
    }

    /**
     * Marks the account as connecting, then asks the engine to register it. A non-zero result
     * throws an undeclared Exception before anything is stored. On success, schedule slots 1 to 4
     * are set and the account is added through activeEntry; the descriptor AccountStore returns
     * becomes the active entry.
     */
    public final void registerAccount(AccountSettings apAccount)
    {
        AccountStore accountStore = AccountStore.getInstance(engineLog);
        apAccount.protocolType = 2;
        if(instance.engine.registerAccount(apAccount) != 0)
            throw sneakyThrow(new Exception("Account registration failed, please try later"));
        apAccount.scheduleSlots[1] = 1;
        apAccount.scheduleSlots[2] = 1;
        apAccount.scheduleSlots[3] = 1;
        apAccount.scheduleSlots[2] = 1;
        apAccount.scheduleSlots[4] = 1;
        activeEntry.type = 9;
        activeEntry.state = 1;
        activeEntry.timestamp = System.currentTimeMillis();
        activeEntry = accountStore.addAccount(activeEntry, apAccount);
        // Reloads the cache so findAccount and the menu see the new account before the engine is
        // told.
        loadAccounts(true);
        engine.submit(activeEntry, null);
    }

    /**
     * Puts the message into the first folder whose recordId is 2 and submits it with the account
     * descriptor as parent. If there is no such folder, or addItem returns null, nothing is stored
     * or submitted.
     */
    private void storeMessage(ServerMessage apMessage )
    {
        Descriptor entry = new Descriptor();
        ItemStore store = getStore(activeEntry.localId);
        Descriptor parent = new Descriptor();
        parent.localId = activeEntry.localId;
        parent.type = 9;
        Vector folders = store.listItems(parent);
        for(int i = 0; i < folders.size(); i++)
        {
            Descriptor folder = (Descriptor)folders.elementAt(i);
            ContactItem2 folderItem;
            if((folderItem = (ContactItem2)store.getItem(folder)) != null && folderItem.recordId == 2)
            {
                entry.parentId = folder.localId;
                entry.state = 1;
                entry.type = 0;
                if((entry = store.addItem(entry, apMessage )) != null)
                    engine.submit(entry, parent);
                break;
            }
        }

    }

    /**
     * True when at least one of To, Cc and Bcc parses to a contact.
     */
    public static boolean hasRecipients(ComposeMailForm form)
    {
        Contact[] ato = ContactStore.parse(form.toField.getText());
        Contact[] acc = ContactStore.parse(form.ccField.getText());
        Contact[] abcc = ContactStore.parse(form.bccField.getText());
        return ato.length != 0 || acc.length != 0 || abcc.length != 0;
    }

    /**
     * Starts the account when its stored protocol is 0, the value stopAccount writes. To, Cc and
     * Bcc recipients go to tags, categories and aliases; the subject goes to description and the
     * body to contact. The message is stored before the recipients are added to ContactStore,
     * which is saved once at the end.
     */
    public final void sendMail(ComposeMailForm form)
    {
        if(getInstance().getCurrentAccount().protocol == 0)
            startAccount();
        Contact[] ato = ContactStore.parse(form.toField.getText());
        Contact[] acc = ContactStore.parse(form.ccField.getText());
        Contact[] abcc = ContactStore.parse(form.bccField.getText());
        String s = form.subjectField.getText();
        String s1 = form.bodyField.getText();
        // Carriage returns in the body become tabs.
        s1 = s1.replace('\r', '\t');
        if(ato.length == 0 && acc.length == 0 && abcc.length == 0)
            throw sneakyThrow(new Exception("To or Cc or Bcc must be filled with valid email address"));
        ServerMessage message;
        (message = new ServerMessage()).infoBlock = (new MessageTimestamp(new Date(System.currentTimeMillis() - TimeZone.getDefault().getRawOffset())));
        message.title = "";
        message.tags = new String[ato.length];
        for(int i = 0; i < ato.length; i++)
            message.tags[i] = ato[i].toString();
        message.categories = new String[acc.length];
        for(int i = 0; i < acc.length; i++)
            message.categories[i] = acc[i].toString();
        message.aliases = new String[abcc.length];
        for(int i = 0; i < abcc.length; i++)
            message.aliases[i] = abcc[i].toString();
        message.description = s;
        message.contact = s1;
        storeMessage(message);
        if(ato.length > 0)
            ContactStore.addAll(ato, false);
        if(acc.length > 0)
            ContactStore.addAll(acc, false);
        if(abcc.length > 0)
            ContactStore.addAll(abcc, false);
        ContactStore.save();
    }

    private static AccountStore engineStore()
    {
        return AccountStore.getInstance(instance.engineLog);
    }

    /**
     * Writes aSettings under the active entry, not under a descriptor built from aSettings.uid. It
     * then submits a type 9 descriptor with state 2 for that uid. The cached list is not reloaded
     * here.
     */
    public static void saveAccount(AccountSettings aSettings)
    {
        AccountStore accountStore;
        (accountStore = engineStore()).updateAccount(instance.activeEntry , aSettings);
        Descriptor entry;
        (entry = new Descriptor()).state = 2;
        entry.type = 9;
        entry.localId = aSettings.uid;
        instance.engine.submit(entry, null);
    }

    /**
     * Removes the active account, submits the same descriptor to the engine and reloads the cache;
     * activeEntry still refers to the removed account afterwards.
     */
    public static void deleteAccount()
    {
        AccountStore accountStore;
        (accountStore = engineStore()).removeAccount(instance.activeEntry );
        MailAccountManager manager;
        Descriptor entry = (manager = instance).activeEntry;
        instance.engine.submit(entry, null);
        manager.loadAccounts(true);
    }

    /**
     * The new active descriptor carries the account uid as localId, which is the value
     * findCurrentAccount and refreshCommands search by.
     */
    public final void switchAccount(AccountSettings aSettings)
    {
        (activeEntry = new Descriptor()).type = 9;
        activeEntry.localId = aSettings.uid;
        engine.submit(activeEntry, null);
        refreshCommands();
    }

    /**
     * Stores protocol 0 and state 2, then passes event 2 to onEngineEvent so the cached state
     * becomes 1 (disconnected) before the engine is told. That event does not use the message
     * text.
     */
    public static void stopAccount()
    {
        AccountStore accountStore;
        AccountSettings account;
        (account = (accountStore = engineStore()).getAccount(getInstance().activeEntry )).protocol = 0;
        getInstance().activeEntry .state = 2;
        accountStore.updateAccount(getInstance().activeEntry , account);
        instance.onEngineEvent(instance.activeEntry , null, 2, 0, "Unable to stop account");
        instance.engine.submit(instance.activeEntry, null);
    }

    /**
     * Follows the same steps as stopAccount with protocol 1 and event 0, so the cached state
     * becomes 2 (connecting).
     */
    public static void startAccount()
    {
        AccountStore accountStore;
        AccountSettings account;
        (account = (accountStore = engineStore()).getAccount(getInstance().activeEntry )).protocol = 1;
        getInstance().activeEntry .state = 2;
        accountStore.updateAccount(getInstance().activeEntry , account);
        instance.onEngineEvent(instance.activeEntry , null, 0, 0, "Unable to start account");
        instance.engine.submit(instance.activeEntry , null);
    }

    /**
     * Always removes the item locally. The removal is sent to the engine only when the account's
     * schedules[1] has sharing 1, so schedules needs at least two entries.
     */
    public final void deleteEntry(Descriptor entry)
    {
        getStore(activeEntry.localId).removeItem(entry);
        AccountSettings account;
        FolderRecord schedule;
        if((schedule = (account = getCurrentAccount()).schedules[1]).sharing == 1)
            engine.submit(entry, activeEntry);
    }

    /**
     * Stores a changed mail (read flag) and sends the change to the server.
     * Only Inbox mail has a read flag on the server; Outbox mail is on its
     * way there, Sent and Drafts copies exist only on the phone.
     */
    public final void saveMessage(Descriptor d, ServerMessage m)
    {
        ItemStore store = getStore(activeEntry.localId);
        store.updateItem(d, m);
        Descriptor folder = new Descriptor();
        folder.localId = d.parentId;
        folder.type = 5;
        ContactItem2 folderItem = (ContactItem2)store.getItem(folder);
        // A folder that cannot be read is handled like recordId 1 and submitted. recordId 2 leaves
        // the descriptor unchanged. Any other folder gets state 6 set on the descriptor after the
        // update was stored.
        if(folderItem == null || folderItem.recordId == 1)
            engine.submit(d, activeEntry);
        else if(folderItem.recordId != 2)
            d.state = 6;
    }

    /**
     * Builds the same message as sendMail, but without starting the account, replacing carriage
     * returns or checking recipients, and it saves contacts first. The message goes to the first
     * folder with recordId 4 as state 6 and is submitted only if addItem returns an entry.
     */
    public final void sendCommand(ComposeMailForm  form)
    {
        Contact[] ato = ContactStore.parse(form.toField.getText());
        Contact[] acc = ContactStore.parse(form.ccField.getText());
        Contact[] abcc = ContactStore.parse(form.bccField.getText());
        String s = form.subjectField.getText();
        String s1 = form.bodyField.getText();
        System.out.println((new StringBuffer("MailEditor commandAction sendCommand getting owner ")).append(EmozeMIDlet.getInstance()).toString());
        System.out.println("MailEditor commandAction sendCommand create message");
        ServerMessage message;
        (message = new ServerMessage()).infoBlock = (new MessageTimestamp(new Date(System.currentTimeMillis() - TimeZone.getDefault().getRawOffset())));
        message.title = "";
        message.tags = new String[ato.length];
        for(int i = 0; i < ato.length; i++)
            message.tags[i] = ato[i].toString();
        message.categories = new String[acc.length];
        for(int i = 0; i < acc.length; i++)
            message.categories[i] = acc[i].toString();
        message.aliases = new String[abcc.length];
        for(int i = 0; i < abcc.length; i++)
            message.aliases[i] = abcc[i].toString();
        message.description = s;
        message.contact = s1;
        if(ato.length > 0)
            ContactStore.addAll(ato, false);
        if(acc.length > 0)
            ContactStore.addAll(acc, false);
        if(abcc.length > 0)
            ContactStore.addAll(abcc, false);
        ContactStore.save();
        Descriptor entry = new Descriptor();
        ItemStore store = getStore(activeEntry.localId);
        Descriptor parent = new Descriptor();
        parent.localId = activeEntry.localId;
        parent.type = 9;
        Vector folders = store.listItems(parent);
        for(int i = 0; i < folders.size(); i++)
        {
            Descriptor folder = (Descriptor)folders.elementAt(i);
            ContactItem2 folderItem;
            if((folderItem = (ContactItem2)store.getItem(folder)) == null || folderItem.recordId != 4)
                continue;
            entry.parentId = folder.localId;
            entry.state = 6;
            entry.type = 0;
            if((entry = store.addItem(entry, message)) != null)
                engine.submit(entry, parent);
            break;
        }

    }

    /**
     * Lists the items directly under the active entry and returns the timestamp of the first whose
     * item has recordId 4; if none has, it returns the current time.
     */
    public final long getSentTime()
    {
        long result = System.currentTimeMillis();
        Descriptor entry;
        ItemStore store;
        Vector items = (store = getStore((entry = instance.activeEntry).localId)).listItems(entry);
        for(int i = 0; i < items.size(); i++)
        {
            Descriptor item = (Descriptor)items.elementAt(i);
            ContactItem2 folderItem;
            if((folderItem = (ContactItem2)store.getItem(item)) != null && folderItem.recordId == 4)
            {
                result = item.timestamp;
                break;
            }
        }

        return result;
    }

    /**
     * Sets the field before the write, so the in-memory option changes even if storing fails. In
     * an empty store the first addRecord gets record ID 1, which later calls overwrite with
     * setRecord. Each exception is printed and swallowed, and the finally block passes store to
     * closeStore on every path.
     */
    public final void saveOption(boolean aNotify)
    {
        notifyNewMail = aNotify;
        RecordStore store = null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(bytes)).writeBoolean(aNotify);
            output.close();
            byte[] data = bytes.toByteArray();
            if((store = RecordStore.openRecordStore("AppProperties", true)).getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            return;
        }
        catch(IOException e)
        {
            System.out.println(e);
            e.printStackTrace();
            return;
        }
        catch(RecordStoreNotOpenException e)
        {
            System.out.println(e);
            e.printStackTrace();
            return;
        }
        catch(RecordStoreFullException e)
        {
            System.out.println(e);
            e.printStackTrace();
            return;
        }
        catch(RecordStoreException e)
        {
            System.out.println(e);
            e.printStackTrace();
            return;
        }
        finally
        {
            RecordStoreManager.closeStore(store);
        }
    }

    public final boolean getOption()
    {
        return loadOption(false);
    }

    /**
     * Opening with create false throws RecordStoreNotFoundException when the Emoze store does not
     * exist, and that is the only case that returns true. Once createRecordStore has created the
     * store, this returns false.
     */
    public static boolean isFirstLaunch()
    {
        boolean flag = false;
        try
        {
            RecordStore.openRecordStore("Emoze", false);
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e)
        {
            flag = true;
            e.printStackTrace();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        System.out.println((new StringBuffer("FristLaunch :")).append(flag).toString());
        return flag;
    }

    /**
     * Opening with create true makes the Emoze store if it is absent; errors are printed and
     * ignored.
     */
    public static void createRecordStore()
    {
        try
        {
            RecordStore.openRecordStore("Emoze", true);
            return;
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
            return;
        }
        catch(RecordStoreNotFoundException e)
        {
            e.printStackTrace();
            return;
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With load false it returns the in-memory value. With load true it reads record 1 of
     * AppProperties, creating the store if needed. On a first run that store is empty, so
     * getRecord throws InvalidRecordIDException and the default true is kept.
     */
    private boolean loadOption(boolean load)
    {
        if(load)
        {
            RecordStore store = null;
            // The catch clauses list subclasses of RecordStoreException before it, as Java
            // requires for each of them to be reachable.
            try
            {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream((store = RecordStore.openRecordStore("AppProperties", true)).getRecord(1)));
                notifyNewMail = input.readBoolean();
            }
            catch(RecordStoreNotOpenException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
            catch(InvalidRecordIDException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
            catch(RecordStoreException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
            catch(IOException e)
            {
                System.out.println(e);
                e.printStackTrace();
            }
            finally
            {
                RecordStoreManager.closeStore(store);
            }
        }
        return notifyNewMail;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException where the result is thrown, so the cast goes unchecked
        // at run time and a checked Exception escapes without a throws clause. The
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
