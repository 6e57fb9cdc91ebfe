package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.emoze.util.ByteUtils;
import com.emoze.util.Contact;
import com.emoze.util.ContactStore;
import com.emoze.util.EmailValidator;

/** Rules the client rests on: byte order, addresses, resource bundles, account ids, HTTP replies. */
public class RulesTest {

    /** A server, reached as the HTTP proxy, that gives every request this reply (chunked: no length). */
    private static HttpServer answering(final int status, String body, final boolean chunked) throws IOException {
        final byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(status, chunked ? 0 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return http;
    }

    /**
     * A registration reply that begins with the success text registers; the
     * password is not the clock's digits at the time of registration.
     */
    @Test(timeout = 30000)
    public void registrationReplyAndPassword() throws Exception {
        HttpServer http = answering(200, "User Was Successfully Registerd", false);
        AccountSettings s = new AccountSettings();
        long before = System.currentTimeMillis();
        assertEquals(0, NetworkClient.register(s));
        for (long t = before; t <= System.currentTimeMillis(); t++) {
            String clock = "";
            for (long n = t; clock.length() < 6; n /= 10) {
                clock += (char) (106 + n % 10);
            }
            assertFalse(clock.equals(s.password));
        }
        http.stop(0);
    }

    /** A reply without a length is read; an error status is a failed look-up. */
    @Test(timeout = 30000)
    public void httpRepliesWithoutLengthOrWithError() throws Exception {
        Phone.context();
        HttpServer http = answering(200, "New Version=" + com.emoze.util.AppConfig.version
                + ",\nLOCATION=http://reg.mailservice.example/next.jad\nGMAIL=1\n", true);
        MainGui.downloadUrl = "";
        new UpdateChecker();
        Phone.await("the download location", 10,
                () -> "http://reg.mailservice.example/next.jad".equals(MainGui.downloadUrl));
        http.stop(0);

        http = answering(404, "Not found", false);
        assertTrue(new HttpFetcher("http://reg.mailservice.example/ISPdb.jsp?domain=mailbox.example").failed);
        http.stop(0);
    }

    /** Plain readers/writers are little-endian (server structs); only *BigEndian is network order. */
    @Test
    public void byteOrder() {
        byte[] b = new byte[8];
        assertEquals(4, ByteUtils.writeInt(b, 0x01020304, 0));
        assertArrayEquals(new byte[] {4, 3, 2, 1, 0, 0, 0, 0}, b);
        assertEquals(0x01020304, ByteUtils.readInt(b, 0));
        assertEquals(4, ByteUtils.writeIntBigEndian(b, 0x01020304, 0));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 0, 0}, b);
        assertEquals(0x01020304, ByteUtils.readIntBigEndian(b, 0));

        assertEquals(8, ByteUtils.writeLong(b, 0x0102030405060708L, 0));
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, b);
        assertEquals(0x0102030405060708L, ByteUtils.readLong(b, 0));
        ByteUtils.writeLong(b, 0xFFFFFFFFL, 0); // the DWORD -1 id sentinel: no sign spill
        assertEquals(0xFFFFFFFFL, ByteUtils.readLong(b, 0));
        assertEquals(0, b[4]);

        assertEquals(2, ByteUtils.writeShort(b, (short) -2, 0));
        assertEquals(-2, ByteUtils.readShort(b, 0));
        assertEquals(0xFE, b[0] & 0xFF);
    }

    /** Contact.parseLine reads the address forms; toString writes one parseLine reads back. */
    @Test
    public void contactParseAndRoundTrip() {
        Contact c = Contact.parseLine("  \"Mary Ann Smith\" <mary@example.org> ");
        assertEquals("mary@example.org", c.email);
        assertEquals("Mary", c.firstName);
        assertEquals("Ann Smith", c.lastName);
        assertEquals("\"Mary Ann Smith\" <mary@example.org>", c.toString());

        Contact bob = Contact.parseLine("Bob <bob@example.org>");
        assertEquals("Bob", bob.firstName);
        assertNull(bob.lastName);
        Contact back = Contact.parseLine(bob.toString());
        assertEquals("bob@example.org", back.email);
        assertEquals("Bob", back.firstName);
        assertNull(back.lastName);

        Contact bare = Contact.parseLine("<x@example.org>");
        assertEquals("x@example.org", bare.email);
        assertNull(bare.firstName);
        assertEquals("x@example.org", bare.toString());
        assertEquals("y@example.org", Contact.parseLine("y@example.org").toString());
    }

    /** ContactStore.parse splits at ';' and ',' outside quotes, skips blanks, never returns null. */
    @Test
    public void addressFieldSplitting() {
        Contact[] cs = ContactStore.parse("\"Smith, John\" <john@example.org>; amy@example.org,, ;<bo@example.org>");
        assertEquals(3, cs.length);
        assertEquals("john@example.org", cs[0].email);
        assertEquals("Smith,", cs[0].firstName);
        assertEquals("amy@example.org", cs[1].email);
        assertEquals("bo@example.org", cs[2].email);
        assertEquals(0, ContactStore.parse(null).length);
        assertEquals(0, ContactStore.parse(" ; , ").length);
        // the To list as stored (joined with "; ") splits back into the same recipients
        Contact[] again = ContactStore.parse(ServerMessage.joinStrings(
                new String[] {cs[0].toString(), cs[1].toString(), cs[2].toString()}));
        assertEquals(3, again.length);
        assertEquals("john@example.org", again[0].email);
        assertEquals("Smith, John", again[0].firstName + " " + again[0].lastName);
    }

    @Test
    public void emailValidatorRules() {
        String[] good = {"a@b.co", "first.last@mail.example.org", "x_y+z@d-1.example"};
        String[] bad = {null, "", "a b@c.de", "@c.de", "a@", "a@b@c.de", "a@cde", "a@.cde", "a@cde.",
            "a..b@c.de", "<a@b.cd>", "a@b.cd;"};
        for (String s : good) {
            assertTrue(s, EmailValidator.isValid(s));
        }
        for (String s : bad) {
            assertFalse(String.valueOf(s), EmailValidator.isValid(s));
        }
    }

    /** IconSet reads its text format; the shipped locale table has every key the code asks for. */
    @Test
    public void iconSetResources() throws IOException {
        String text = "# comment\r\nimage logo /logoTop_ig.png\r\ntheme dark\nfg = 0xFFFFFF\n\n"
                + "theme light\nfg=0\nl10n locale en\nkey.x=two\\nlines\n";
        IconSet set = IconSet.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(new String[] {"dark", "light"}, set.getKeys());
        assertEquals("0xFFFFFF", set.getTable("dark").get("fg"));
        assertEquals("0", set.getTable("light").get("fg"));
        assertEquals("two\nlines", set.getString("locale", "en").get("key.x"));
        assertNull(set.getString("locale", "de"));
        assertNull(set.getImage("missing"));
        try {
            IconSet.load(new ByteArrayInputStream("fg=1\n".getBytes(StandardCharsets.UTF_8)));
            fail("a key=value line outside a section is refused");
        } catch (IOException expected) {
            // refused
        }

        IconSet theme = IconSet.load(RulesTest.class.getResourceAsStream("/theme.res"));
        assertNotNull(theme.getTable(theme.getKeys()[0]));
        Hashtable strings = theme.getString("locale", "en");
        String[] keys = {"about", "aboutTitle", "aboutTitle1", "account", "accountType", "accounts",
            "activeform", "actvied", "advanced", "bcc", "cc", "connected", "connecting", "date",
            "disconnected", "domain", "draft", "emoze", "enterprise", "from", "ftopush", "login",
            "offDescription", "outbox", "owa", "re", "reply", "rules", "savetodraft", "sent",
            "serverUrl", "sleep", "subject", "to", "welcome"};
        for (String k : keys) {
            assertNotNull("key." + k, strings.get("key." + k));
        }
    }

    /** A text area wraps a word longer than a line at the width, losing none of its characters; no line is wider. */
    @Test
    public void textAreaWrapsLongWords() throws Exception {
        Phone.context();
        String url = "http://www.example.org/downloads/reports/2026/annual-summary-final-version.pdf";
        for (String text : new String[] {url, "WW WWWWWWWWWWWW WW WWWWWWWWWWWW"}) {
            TextArea ta = new TextArea(text, 3, 2);
            ta.setSize(120, 60);
            Border font = ta.getLayoutParams().getFont();
            int room = 120 - ta.insetWidth();
            StringBuffer shown = new StringBuffer();
            assertTrue(ta.getLineCount() > 1);
            for (int i = 0; i < ta.getLineCount(); i++) {
                assertTrue(ta.getLine(i), font.stringWidth(ta.getLine(i)) <= room);
                shown.append(i > 0 && text.indexOf(' ') > 0 ? " " : "").append(ta.getLine(i));
            }
            assertEquals(text, shown.toString());
        }
    }

    /**
     * Account id convention: localId = "Accounts" record id + 0xF0FFFF = the settings' uid,
     * which ItemStore relies on to find the record; removal marks the descriptor deleted.
     */
    @Test
    public void accountStoreIdConvention() throws Exception {
        Phone.context();
        AccountStore store = AccountStore.getInstance(null);
        AccountSettings s = Phone.form(6, "ids@mailbox.example");
        Descriptor d = new Descriptor();
        d.type = 9;
        assertTrue(store.addAccount(d, s) == d);
        assertEquals(d.localId, s.uid);

        RecordStore rs = RecordStore.openRecordStore("Accounts", false);
        byte[] rec = rs.getRecord((int) (d.localId - 0xF0FFFFL));
        rs.closeRecordStore();
        AccountSettings raw = new AccountSettings();
        raw.readFrom(rec, rec.length, 0);
        assertEquals(d.localId, raw.uid);
        assertEquals("ids@mailbox.example", ((AccountSettings) new ItemStore(null, 0).getItem(d)).emailAddress);

        Descriptor unknown = d.copy();
        unknown.localId = d.localId + 1000;
        assertNull(store.getAccount(unknown));

        store.removeAccount(d);
        assertEquals(3, d.state);
        assertNull(store.getAccount(d));
        for (Object o : store.listAccounts()) {
            assertTrue(((Descriptor) o).localId != d.localId);
        }
    }

    /** Contacts added while the stored address book can't be read don't replace it. */
    @Test
    public void unreadableAddressBookIsKeptOnSave() throws Exception {
        Phone.context();
        RecordStore rs = RecordStore.openRecordStore("Contacts", true);
        byte[] ann = "Ann <ann@example.org>".getBytes(StandardCharsets.UTF_8);
        rs.addRecord(ann, 0, ann.length);
        rs.closeRecordStore();
        Phone.unreadable = "Contacts";
        try {
            ContactStore.addAll(ContactStore.parse("bo@example.org"), false);
        } finally {
            Phone.unreadable = null;
        }
        ContactStore.save();
        rs = RecordStore.openRecordStore("Contacts", false);
        int stored = rs.getNumRecords();
        rs.closeRecordStore();
        assertEquals("Ann and Bo stored", 2, stored);
    }

    /** An item store that can't be read leaves the folder's descriptors as they are. */
    @Test
    public void unreadableItemStoreKeepsDescriptors() throws Exception {
        Phone.context();
        EventDispatcher2 log = new EventDispatcher2(0);
        RecordStoreManager rsm = RecordStoreManager.getInstance(log);
        long account = 0xF0FFFFL + 4242;
        Descriptor mail = new Descriptor();
        mail.type = 0;
        mail.localId = 1;
        Vector items = new Vector();
        items.addElement(mail);
        rsm.saveFolderDescriptors(account, new Vector());
        rsm.saveItemDescriptors(account, items);
        FolderContents folder = new FolderContents(account, log);
        Phone.unreadable = "Items_" + account;
        try {
            assertEquals(0, folder.loadDescriptors());
        } finally {
            Phone.unreadable = null;
        }
        assertEquals("not marked deleted", 0, ((Descriptor) folder.attachments.elementAt(0)).state);
    }
}
