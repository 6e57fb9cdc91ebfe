package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Accounts and mail, run through MailAccountManager, MailEngine, SyncController,
 * NetworkClient and the record stores against the push-server stand-in (in process).
 */
public class MailEngineTest {

    private static MailAccountManager mam;

    @BeforeClass
    public static void phone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mam = Phone.start();
    }

    private static String mail(String to, String subject, String body) {
        return "From: Carol <carol@example.org>\nTo: " + to + "\nSubject: " + subject + "\n\n" + body;
    }

    /** A registered account is stored and its sync starts (connected, folders arrive). */
    @Test(timeout = 30000)
    public void addedAccountIsStoredAndSyncs() throws Exception {
        String a = address("amy");
        final AccountSettings s = addAccount(a);
        Descriptor d = null;
        for (Object o : AccountStore.getInstance(null).listAccounts()) {
            if (((Descriptor) o).localId == s.uid) {
                d = (Descriptor) o;
            }
        }
        assertNotNull("account descriptor stored", d);
        AccountSettings stored = AccountStore.getInstance(null).getAccount(d);
        assertEquals(a, stored.emailAddress);
        assertEquals(6, stored.accountType);
        assertTrue("registered with the server", stored.accountName.startsWith("J2ME"));
        await("connected with Inbox, Outbox, Sent and Drafts", 15,
                () -> state(s) == 3 && kinds(s).containsAll(Arrays.asList(INBOX, OUTBOX, SENT, DRAFTS)));
    }

    /** A waiting mail arrives in the Inbox store and reads back with its fields. */
    @Test(timeout = 30000)
    public void waitingMailArrivesWithItsFields() throws Exception {
        String a = address("rob");
        spool("From: \"Alice Example\" <alice@example.org>\nTo: Rob <" + a + ">\nCc: x@example.org\n"
                + "Subject: Quarterly figures\nDate: Thu, 10 Dec 2026 10:20:30 +0000\n\nLine one\nLine two");
        final AccountSettings s = addAccount(a);
        await("the mail in the Inbox", 15, () -> find(s, INBOX, "Quarterly figures") != null);
        ContactItem c = find(s, INBOX, "Quarterly figures");
        assertEquals("\"Alice Example\" <alice@example.org>", c.message.title);
        assertEquals("Line one\nLine two", c.message.contact);
        assertEquals(Arrays.asList("Rob <" + a + ">"), Arrays.asList(c.message.tags));
        assertEquals(Arrays.asList("x@example.org"), Arrays.asList(c.message.categories));
        assertEquals("Thu Dec 10 2026 10:20:30", MessageTimestamp.formatDateTime(c.message.infoBlock, true));
        assertEquals("unread", 0, c.descriptor.flags & 2);
    }

    /** sendMail puts the mail in the Outbox, the stand-in takes it, it ends in Sent. */
    @Test(timeout = 30000)
    public void sentMailReachesServerAndEndsInSent() throws Exception {
        final String a = address("sam");
        final AccountSettings s = addAccount(a);
        await("the Outbox", 15, () -> kinds(s).contains(OUTBOX));
        mam.switchAccount(s);
        mam.sendMail(composed("Myself <" + a + ">", "note to self", "remember"));
        await("the mail in Sent, not in the Outbox", 10,
                () -> find(s, SENT, "note to self") != null && find(s, OUTBOX, "note to self") == null);
        // the stand-in delivered it to its recipient, this same account
        await("the mail back in the Inbox", 10, () -> find(s, INBOX, "note to self") != null);
        assertEquals(a, find(s, INBOX, "note to self").message.title);
    }

    /** A read mark reaches the stand-in; a delete removes the mail from the store. */
    @Test(timeout = 30000)
    public void readMarkReachesServerAndDeleteRemovesMail() throws Exception {
        String a = address("ray");
        spool(mail(a, "read me", "1"));
        spool(mail(a, "delete me", "2"));
        final AccountSettings s = addAccount(a);
        await("both mails", 15, () -> find(s, INBOX, "read me") != null && find(s, INBOX, "delete me") != null);
        mam.switchAccount(s);

        final ContactItem r = find(s, INBOX, "read me"); // as MainGui case 19
        r.descriptor.flags = 2;
        r.descriptor.state = 2;
        r.message.revision = 2;
        mam.saveMessage(r.descriptor, r.message);
        await("the stand-in's read ACK", 10, () -> {
            Descriptor e = engineDescriptor(s, r.descriptor.localId);
            return e != null && e.state == 0 && e.flags == 2;
        });

        ContactItem d = find(s, INBOX, "delete me"); // as MainGui case 49
        d.descriptor.state = 3;
        mam.deleteEntry(d.descriptor);
        assertNull(find(s, INBOX, "delete me"));
        assertNotNull(find(s, INBOX, "read me"));

        // a second phone store with the same login gets the mail from the server as read
        MailAccountManager.stopAccount();
        final AccountSettings other = sameLogin(s, a);
        await("the mail on the second store", 15, () -> find(other, INBOX, "read me") != null);
        ContactItem copy = find(other, INBOX, "read me");
        assertEquals(2, copy.descriptor.flags & 2);
        assertEquals(2, copy.message.revision & 2);
    }

    /** A change queued for a mail the server has already deleted goes with it (no ADD, no GetItem failure). */
    @Test(timeout = 30000)
    public void queuedChangeOfDeletedMailGoesWithIt() throws Exception {
        String a = address("dan");
        spool(mail(a, "gone", "1"));
        final AccountSettings s = addAccount(a);
        await("the mail", 15, () -> find(s, INBOX, "gone") != null);
        mam.switchAccount(s);
        AccountSettings policy = mam.getCurrentAccount(); // Delete policy "Mobile & PC", as CleanupHandler
        policy.schedules[1].sharing = 1;
        MailAccountManager.saveAccount(policy);

        final ContactItem d = find(s, INBOX, "gone"); // as MainGui case 49
        d.descriptor.state = 3;
        mam.deleteEntry(d.descriptor);
        await("the stand-in's DELETE ACK", 10, () -> engineDescriptor(s, d.descriptor.localId) == null);
        mam.deleteEntry(d.descriptor); // a change queued after the server removed the mail
        Thread.sleep(2000); // the queue is taken at the start of the sync it wakes
        assertNull("no change (GetItem failure at each sync) left for the deleted mail",
                engineDescriptor(s, d.descriptor.localId));
    }

    /** A changed setting (Mail address) is saved in the account and used by the engine. */
    @Test(timeout = 30000)
    public void changedSettingIsSavedAndUsed() throws Exception {
        String a = address("sue"), moved = address("sue-new");
        final AccountSettings s = addAccount(a);
        await("connected", 15, () -> state(s) == 3);
        spool(mail(moved, "to the new address", "x"));
        spool(mail(a, "to the old address", "y"));
        mam.switchAccount(s);
        AccountSettings edited = mam.getCurrentAccount(); // as ProtocolHandler "Mail address"
        edited.emailAddress = moved;
        MailAccountManager.saveAccount(edited);
        assertEquals(moved, AccountStore.getInstance(null).getAccount(mam.activeEntry).emailAddress);
        await("mail to the new address", 15, () -> find(s, INBOX, "to the new address") != null);
    }

    /** A stopped account does not sync; started again, it does. */
    @Test(timeout = 30000)
    public void stoppedAccountDoesNotSyncUntilStarted() throws Exception {
        String a = address("tom");
        final AccountSettings s = addAccount(a);
        await("connected", 15, () -> state(s) == 3);
        mam.switchAccount(s);
        MailAccountManager.stopAccount();
        assertEquals(0, mam.getCurrentAccount().protocol);
        Thread.sleep(1000); // an exchange already under way runs to its end
        spool(mail(a, "while stopped", "z"));
        Thread.sleep(1500);
        mam.switchAccount(s); // opening the mailbox wakes the controller
        Thread.sleep(3000);
        assertNull("no sync while stopped", find(s, INBOX, "while stopped"));
        assertEquals(1, state(s));
        MailAccountManager.startAccount();
        await("the mail after the start", 10, () -> find(s, INBOX, "while stopped") != null && state(s) == 3);
    }

    /**
     * DBID reset: when another phone store takes over the login, the server refuses the old
     * store's id; the engine wipes that store and loads everything afresh (here: the mail
     * deleted on the phone only comes back, once).
     */
    @Test(timeout = 30000)
    public void refusedStoreIsRebuiltFromServer() throws Exception {
        String a = address("dee");
        spool(mail(a, "kept on server", "k"));
        final AccountSettings first = addAccount(a);
        await("the mail", 15, () -> find(first, INBOX, "kept on server") != null);
        mam.switchAccount(first);
        ContactItem c = find(first, INBOX, "kept on server");
        c.descriptor.state = 3;
        mam.deleteEntry(c.descriptor); // delete policy "Mobile only": the server keeps it
        assertNull(find(first, INBOX, "kept on server"));

        final AccountSettings second = sameLogin(first, a);
        await("the mail on the second store", 15, () -> find(second, INBOX, "kept on server") != null);
        mam.switchAccount(second);
        MailAccountManager.stopAccount();
        mam.switchAccount(first); // its DBID is refused now
        await("the mail back on the first store", 15, () -> find(first, INBOX, "kept on server") != null);
        Thread.sleep(500);
        assertEquals(1, folder(first, INBOX).size());
    }
}
