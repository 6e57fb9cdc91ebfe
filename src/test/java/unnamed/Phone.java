package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import stubs.PushServer;

/**
 * Test helper: the phone's RMS (in memory), the push-server stand-in reached as the HTTP
 * proxy, and the engine started the way the program starts it. Set up once per JVM; every
 * test works on accounts of its own, so tests do not depend on each other's order.
 */
final class Phone {
    static final int INBOX = 1, OUTBOX = 2, SENT = 3, DRAFTS = 4;

    static File spool;
    /** The name of a record store that fails to open, or null. */
    static volatile String unreadable;
    private static boolean started;
    private static int seq;

    /**
     * The phone's context: in-memory RMS and the emulator's headless device (as its --headless
     * mode sets up; lcdui objects such as Display2's Commands need a device).
     */
    static synchronized void context() throws Exception {
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();
            public DisplayComponent getDisplayComponent() { return new NoUiDisplayComponent(); }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Phone.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        final RecordStoreManager rms = new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                if (name.equals(unreadable)) {
                    throw new RecordStoreNotFoundException(name); // a storage fault
                }
                return super.openRecordStore(name, create);
            }
        };
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    /** The push-server stand-in, reached as the HTTP proxy. */
    static synchronized void server() throws Exception {
        spool = Files.createTempDirectory("emoze-spool").toFile();
        PushServer server = new PushServer(0, spool, new File("stubs/data")).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** RMS, stand-in and engine (MailAccountManager.createEngine, as InitThread does). */
    static synchronized MailAccountManager start() throws Exception {
        context();
        if (!started) {
            server();
            if (MailAccountManager.getInstance().createEngine() != 0) {
                throw new IllegalStateException("engine did not start");
            }
            started = true;
        }
        return MailAccountManager.getInstance();
    }

    /** A unique mail address under the POP3/IMAP domain the stand-in knows. */
    static synchronized String address(String who) {
        return who + "-" + System.currentTimeMillis() + "-" + (++seq) + "@mailbox.example";
    }

    /** The settings a POP3/IMAP account form collects (AccountScreen.collectSettings). */
    static AccountSettings form(int type, String address) {
        AccountSettings s = new AccountSettings();
        s.accountType = type;
        s.label = address;
        s.emailAddress = address;
        s.accountName = "";
        s.password = "";
        s.inboxName = address;
        s.sentName = "secret";
        s.draftsName = address;
        s.trashName = "secret";
        s.proxyHost = "imap.mailbox.example";
        s.proxyUser = "smtp.mailbox.example";
        s.smtpHost = "";
        s.imapHost = "";
        s.signature = "";
        return s;
    }

    /** Adds a POP3/IMAP account the way the wizard does (SendThread: registerAccount). */
    static AccountSettings addAccount(String address) {
        AccountSettings s = form(6, address);
        MailAccountManager.getInstance().registerAccount(s);
        return s;
    }

    /**
     * A second phone store signed in with the same emoze login (an Office-mail account
     * carrying the user name and password the first one registered).
     */
    static AccountSettings sameLogin(AccountSettings first, String address) {
        Descriptor d = new Descriptor();
        d.localId = first.uid;
        AccountSettings stored = AccountStore.getInstance(null).getAccount(d);
        AccountSettings s = form(0, address);
        s.accountName = stored.accountName;
        s.password = stored.password;
        MailAccountManager.getInstance().registerAccount(s);
        return s;
    }

    /** Drops a plain-text mail into the stand-in's spool folder. */
    static void spool(String text) throws Exception {
        String name = "m" + System.nanoTime();
        File tmp = new File(spool, name + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(new File(spool, name + ".txt"))) {
            throw new IllegalStateException("cannot rename " + tmp);
        }
    }

    /** The mails of one of the account's folders (1 Inbox, 2 Outbox, 3 Sent, 4 Drafts), via ItemStore. */
    static List<ContactItem> folder(AccountSettings account, int kind) {
        List<ContactItem> r = new ArrayList<ContactItem>();
        ItemStore store = MailAccountManager.getInstance().getStore(account.uid);
        Descriptor acc = new Descriptor();
        acc.localId = account.uid;
        acc.type = 9;
        Vector folders = store.listItems(acc);
        for (int i = 0; folders != null && i < folders.size(); i++) {
            Descriptor f = (Descriptor) folders.elementAt(i);
            ContactItem2 info = (ContactItem2) store.getItem(f);
            if (info == null || info.recordId != kind) {
                continue;
            }
            Vector items = store.listItems(f);
            for (int k = 0; items != null && k < items.size(); k++) {
                Descriptor d = (Descriptor) items.elementAt(k);
                ServerMessage m = (ServerMessage) store.getItem(d);
                if (m != null) {
                    r.add(new ContactItem(m, d));
                }
            }
        }
        return r;
    }

    /** The kinds (recordId) of the account's folders. */
    static List<Integer> kinds(AccountSettings account) {
        List<Integer> r = new ArrayList<Integer>();
        ItemStore store = MailAccountManager.getInstance().getStore(account.uid);
        Descriptor acc = new Descriptor();
        acc.localId = account.uid;
        acc.type = 9;
        Vector folders = store.listItems(acc);
        for (int i = 0; folders != null && i < folders.size(); i++) {
            ContactItem2 info = (ContactItem2) store.getItem((Descriptor) folders.elementAt(i));
            if (info != null) {
                r.add(info.recordId);
            }
        }
        return r;
    }

    /** The mail with this subject in the folder, or null. */
    static ContactItem find(AccountSettings account, int kind, String subject) {
        for (ContactItem c : folder(account, kind)) {
            if (subject.equals(c.message.description)) {
                return c;
            }
        }
        return null;
    }

    /** The descriptor the engine keeps for a mail (IDescrs_), or null. */
    static Descriptor engineDescriptor(AccountSettings account, long localId) {
        Vector all = unnamed.RecordStoreManager.getInstance(null).loadItemDescriptors(account.uid);
        for (int i = 0; all != null && i < all.size(); i++) {
            Descriptor d = (Descriptor) all.elementAt(i);
            if (d.localId == localId && d.type == 0) {
                return d;
            }
        }
        return null;
    }

    /** The connection state the GUI shows for the account (1 off, 2 connecting, 3 connected). */
    static int state(AccountSettings account) {
        Vector v = MailAccountManager.getInstance().getAccounts();
        for (int i = 0; i < v.size(); i++) {
            AccountSettings a = (AccountSettings) v.elementAt(i);
            if (a.uid == account.uid) {
                return a.protocolType;
            }
        }
        return -1;
    }

    /**
     * A compose form with the fields filled in. The real constructor needs the GUI
     * (MainGui.getInstance().strings), so the form is allocated without it.
     */
    static ComposeMailForm composed(String to, String subject, String body) throws Exception {
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Field f = unsafe.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        ComposeMailForm form = (ComposeMailForm) unsafe.getMethod("allocateInstance", Class.class)
                .invoke(f.get(null), ComposeMailForm.class);
        form.toField = new TextArea(to);
        form.ccField = new TextArea("");
        form.bccField = new TextArea("");
        form.subjectField = new TextArea(subject);
        form.bodyField = new TextArea(body);
        return form;
    }

    /** Polls until the condition holds; fails with the message after the timeout. */
    static void await(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = Boolean.FALSE;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    private Phone() {
    }
}
