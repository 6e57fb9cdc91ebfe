package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

import com.emoze.midlets.EmozeMIDlet;

/** The GUI started as the MIDlet starts it (headless), driven through MainGui.onEvent. */
public class MainGuiTest {

    private static MainGui gui;
    private static AccountSettings account;

    /** Started once: licence accepted, one account with one waiting mail; the account list shown. */
    private static synchronized MainGui started() throws Exception {
        if (gui == null) {
            Phone.context();
            Phone.server();
            MIDletBridge.setCurrentMIDlet(new EmozeMIDlet()); // as the emulator's launcher does
            MainGui.initialize();
            gui = MainGui.getInstance();
            gui.onEvent(new EngineEvent(AppCommands.acceptLicense));
            String address = Phone.address("una");
            Phone.spool("From: Carol <carol@example.org>\nTo: " + address + "\nSubject: First note\n\nHello");
            account = Phone.addAccount(address);
        }
        gui.showAccountList(false, null, null); // as SendThread after the registration
        gui.currentScreen.show();
        return gui;
    }

    /** Free version: with one account, New account (9) and Add account (53) show the notice, no wizard. */
    @Test(timeout = 60000)
    public void freeVersionOpensNoWizardWithOneAccount() throws Exception {
        final MainGui gui = started();
        for (final LabeledItem command : new LabeledItem[] { AppCommands.newAccount, AppCommands.addFirstAccount }) {
            Thread pressed = new Thread() {
                public void run() {
                    gui.onEvent(new EngineEvent(command));
                }
            };
            pressed.start();
            Phone.await("a dialog after " + command.getLabel(), 10,
                    () -> Display2.getInstance().getCurrent() instanceof AsyncTask);
            AsyncTask notice = (AsyncTask) Display2.getInstance().getCurrent();
            assertEquals("Multiple accounts are only available in the Pro Version",
                    ((TextArea) notice.getContentPanel().getComponent(0)).getText());
            notice.close(AppCommands.ok);
            pressed.join(5000);
            Thread.sleep(2000); // a wizard would be on the screen by now
            assertTrue("the account list again", Display2.getInstance().getCurrent() == gui.currentScreen
                    && ((MailListScreen) gui.currentScreen).state == 0);
        }
    }

    /** The soft keys Open (13) on the account, then Open (1) on the focused Inbox, list its mail. */
    @Test(timeout = 60000)
    public void softKeysOpenTheInbox() throws Exception {
        final MainGui gui = started();
        Phone.await("the mail in the Inbox", 15, () -> Phone.find(account, Phone.INBOX, "First note") != null);
        gui.onEvent(new EngineEvent(AppCommands.accountMenu));
        gui.onEvent(new EngineEvent(AppCommands.folderMenu));
        Phone.await("the mailbox lists the mail", 10, () -> gui.getMailboxState().getCount() == 1);
    }

    /** The cleanup and sync settings show each stored value under its own label. */
    @Test(timeout = 60000)
    public void settingsShowTheStoredValues() throws Exception {
        final MainGui gui = started();
        AccountSettings current = MailAccountManager.getInstance().getCurrentAccount();
        current.checkIntervalMinutes = 720; // every 12 hours
        current.schedules[1].pageSize = 30;
        MailAccountManager.saveAccount(current); // as the settings' OK does
        gui.showCleanupSettings();
        assertEquals("Twice a day", setting(gui, 0));
        MainGui.showSyncSettings(gui);
        assertEquals("30", setting(gui, 3));
    }

    private static String setting(MainGui gui, int row) {
        AccountRef list = (AccountRef) ((MailListScreen) gui.currentScreen).getList();
        return list.getItems().getItem(row).toString();
    }

    /** A mail put in while the folder's rows load stays in the list with them. */
    @Test(timeout = 60000)
    public void mailArrivingWhileRowsLoadStays() throws Exception {
        started();
        Phone.await("the mail in the Inbox", 15, () -> Phone.find(account, Phone.INBOX, "First note") != null);
        ContactItem arrived = new ContactItem(new ServerMessage(), new Descriptor());
        arrived.descriptor.localId = 4242;
        final MailboxState state = new MailboxState(account, Phone.INBOX, 0);
        final boolean[] ready = new boolean[1];
        state.handleItem(arrived); // as MainGui.notifyMessageChanged, before the load ends
        state.setListener(new Notifier() {
            public void notifyReady() { ready[0] = true; }
            public void onProgress(int done, int total) { }
        });
        Phone.await("the rows loaded", 10, () -> ready[0]);
        assertEquals(2, state.getCount());
        assertTrue(state.getItem(0) == arrived);
    }
}
