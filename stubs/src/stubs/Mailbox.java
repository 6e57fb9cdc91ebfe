// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the emoze push/registration server: the server side of one emoze
 * account. It holds the account's folders (Inbox, Outbox), its mails with their read flags, the
 * ids the phone gave them, and walks the command stream of each sync request to build the reply.
 */
final class Mailbox {
    static final long INBOX = 1000;
    static final long OUTBOX = 2000;
    /** Mail ids start here; the phone derives Drafts/Sent ids from the Inbox id + 1 and + 2. */
    private static final long FIRST_MAIL = 3000;
    static final int OK = 1000;
    static final int FAILED = 1001;

    /** A server folder and what the phone knows of it. */
    private static final class Folder {
        final long id;
        final int recordId;
        final String name;
        long clientId = Bytes.NONE;
        boolean acked;

        Folder(long id, int recordId, String name) {
            this.id = id;
            this.recordId = recordId;
            this.name = name;
        }
    }

    final String user;
    final String password;
    /** The address given in users.txt (office users), or null. */
    private final String officeAddress;

    /** From the account ADD: type (accountType; -1 before the first sync) and address fields. */
    private int type = -1;
    private String label = "";
    private String loginName = "";
    private String inboxName = "";
    private String emailAddress = "";

    /** The phone store this state belongs to (DBID), null before the first sync. */
    private Integer dbid;
    private long nextId = FIRST_MAIL;
    private final Folder[] folders = {new Folder(INBOX, 1, "Inbox"), new Folder(OUTBOX, 2, "Outbox")};
    private final TreeMap<Long, Mail> mails = new TreeMap<Long, Mail>();
    /** Phone id of a mail the phone sent -> the server id given to it. */
    private final Map<Long, Long> sentIds = new HashMap<Long, Long>();
    /** DELETE commands (server view) not yet acknowledged, by server id. */
    private final TreeMap<Long, Desc> deletes = new TreeMap<Long, Desc>();

    Mailbox(String user, String password, String officeAddress) {
        this.user = user;
        this.password = password;
        this.officeAddress = officeAddress;
    }

    /**
     * The account's mail address, lower case, or null if it has none: POP3/IMAP (6) the mail
     * address field; Gmail/Yahoo/Hotmail (3/4/5) the user name plus the provider's domain unless
     * it has an '@'; others the users.txt address, else the first of login name, label and user
     * name that holds an '@'.
     */
    String address() {
        String a;
        switch (type) {
        case 6:
            a = emailAddress;
            break;
        case 3:
            a = withDomain("gmail.com");
            break;
        case 4:
            a = withDomain("yahoo.com");
            break;
        case 5:
            a = withDomain("hotmail.com");
            break;
        default:
            a = officeAddress != null ? officeAddress : firstWithAt(new String[] {loginName, label, inboxName});
            break;
        }
        return a == null || a.indexOf('@') <= 0 ? null : a.trim().toLowerCase(Locale.ROOT);
    }

    private String withDomain(String domain) {
        String name = inboxName.length() > 0 ? inboxName : loginName.length() > 0 ? loginName : label;
        name = name.trim();
        return name.length() == 0 || name.indexOf('@') >= 0 ? name : name + "@" + domain;
    }

    private static String firstWithAt(String[] candidates) {
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].indexOf('@') > 0) {
                return candidates[i];
            }
        }
        return null;
    }

    /** The From text of mail this account sends. */
    String sender() {
        String a = address();
        if (a == null) {
            return user;
        }
        String name = label.replace("\"", "").trim();
        return name.length() == 0 || name.equalsIgnoreCase(a) ? a : "\"" + name + "\" <" + a + ">";
    }

    /** Puts a mail into the Inbox; the phone gets it at its next sync. */
    void deliver(Mail m) {
        m.id = nextId++;
        mails.put(m.id, m);
    }

    /**
     * Runs one sync request: executes the phone's commands, then appends every folder and mail
     * the phone's store lacks and every pending DELETE, or command 15 (finished) if there is none.
     *
     * @param stream the request's command stream
     * @param outgoing receives the mails the phone sent, for delivery
     * @param notes receives a short note per command, for the log
     * @param suspended the server's message per suspended mail address (lower case)
     * @return the reply's command stream
     */
    byte[] sync(byte[] stream, List<Mail> outgoing, List<String> notes, Map<String, String> suspended) {
        Bytes.Out reply = new Bytes.Out();
        Bytes.In in = new Bytes.In(stream);
        while (in.remaining() >= 4) {
            int len = in.i32();
            if (len == 0) {
                break;
            }
            if (len < 4 || len > in.remaining()) {
                notes.add("bad command length " + len);
                break;
            }
            Bytes.In c = in.slice(len);
            int cmd = c.i32();
            try {
                if (!command(cmd, c, reply, outgoing, notes, suspended)) {
                    return reply.toArray();
                }
            } catch (IllegalArgumentException ex) {
                notes.add("bad command " + cmd + ": " + ex.getMessage());
            }
        }
        if (!appendPending(reply, notes)) {
            reply.i32(4).i32(15);
            notes.add("finished");
        }
        return reply.toArray();
    }

    /** Executes one command; false if the rest of the request must be dropped. */
    private boolean command(int cmd, Bytes.In c, Bytes.Out reply, List<Mail> outgoing, List<String> notes,
            Map<String, String> suspended) {
        switch (cmd) {
        case 0:
            return add(c, reply, outgoing, notes, suspended);
        case 1:
            delete(c, reply, notes);
            return true;
        case 3:
            updateRead(c, reply, notes);
            return true;
        case 4:
            notes.add("GET " + Desc.read(c) + " ignored (no attachments here)");
            return true;
        case 5:
            addAck(c, notes);
            return true;
        case 6:
            deleteAck(c, notes);
            return true;
        case 8:
            notes.add("read ACK " + Desc.read(c).remote);
            return true;
        case 13:
            return dbid(c, reply, notes);
        default:
            notes.add("command " + cmd + " skipped");
            return true;
        }
    }

    /** An ADD; false if the account is suspended (the reply is then only the negative account ACK). */
    private boolean add(Bytes.In c, Bytes.Out reply, List<Mail> outgoing, List<String> notes,
            Map<String, String> suspended) {
        Desc d = Desc.read(c);
        if (d.type == 9) {
            readAccount(c);
            notes.add("account type " + type + " <" + address() + ">");
            String text = suspended.get(address());
            if (text != null) {
                // the phone shows the text and stops the account (no DBID status or 15 needed)
                ack(reply, 5, new Desc(Bytes.NONE, d.local, Bytes.NONE, 9, 1, 0), FAILED, text);
                notes.add("suspended: \"" + text + "\"");
                return false;
            }
            return true;
        }
        if (d.type != 0 && d.type != 7) {
            notes.add("ADD of type " + d.type + " ignored");
            return true;
        }
        long folder = folderOf(d.parent, OUTBOX);
        Mail m;
        try {
            m = Mail.readMessage(c);
        } catch (IllegalArgumentException ex) {
            ack(reply, 5, new Desc(Bytes.NONE, d.local, folder, d.type, 1, 0), FAILED, "Bad message: " + ex.getMessage());
            notes.add("bad mail refused: " + ex.getMessage());
            return true;
        }
        Long id = sentIds.get(d.local);
        if (id == null) {
            id = nextId++;
            sentIds.put(d.local, id);
            m.id = id;
            outgoing.add(m);
            notes.add("mail " + id + " sent \"" + m.subject + "\""
                    + (m.attachments > 0 ? " (" + m.attachments + " attachments not forwarded)" : ""));
        } else {
            notes.add("mail " + id + " sent again");
        }
        ack(reply, 5, new Desc(id, d.local, folder, d.type, 1, 0), OK, null);
        deletes.put(id, new Desc(id, d.local, folder, d.type, 3, 0));
        return true;
    }

    private void readAccount(Bytes.In in) {
        in.i32();
        int t = in.i32();
        String lab = in.str();
        in.i64();
        in.str();
        in.str();
        String login = in.str();
        in.str();
        in.str();
        in.raw(5 * 4);
        int slots = in.i32();
        if (slots < 0 || slots > 64) {
            throw new IllegalArgumentException("bad slot count " + slots);
        }
        in.raw(slots * 4);
        for (int i = 0; i < slots; i++) {
            in.raw(12 * 4);
            for (int list = 0; list < 5; list++) {
                int n = in.i32();
                for (int k = 0; k < n; k++) {
                    in.str();
                }
            }
        }
        in.str();
        in.i32();
        in.str();
        in.str();
        in.i32();
        String address = in.str();
        in.raw(4 * 4);
        String inbox = in.str();
        type = t;
        label = lab;
        loginName = login;
        emailAddress = address;
        inboxName = inbox;
    }

    private void delete(Bytes.In c, Bytes.Out reply, List<String> notes) {
        Desc d = Desc.read(c);
        Mail m = find(d);
        if (m != null) {
            mails.remove(m.id);
            notes.add("mail " + m.id + " deleted");
        } else {
            notes.add("unknown mail " + d + " deleted");
        }
        long id = m != null ? m.id : d.remote;
        long folder = m != null ? INBOX : folderOf(d.parent, INBOX);
        ack(reply, 6, new Desc(id, d.local, folder, d.type, 3, d.flags), OK, null);
    }

    private void updateRead(Bytes.In c, Bytes.Out reply, List<String> notes) {
        Desc d = Desc.read(c);
        Mail m = find(d);
        if (m != null) {
            m.flags = d.flags & 2;
            notes.add("mail " + m.id + ((m.flags & 2) != 0 ? " read" : " unread"));
        } else {
            notes.add("read flag of unknown mail " + d);
        }
        long id = m != null ? m.id : d.remote;
        long folder = m != null ? INBOX : folderOf(d.parent, INBOX);
        ack(reply, 8, new Desc(id, d.local, folder, d.type, 2, d.flags), OK, null);
    }

    private void addAck(Bytes.In c, List<String> notes) {
        Desc d = Desc.read(c);
        int status = c.i32();
        if (status != OK) {
            notes.add("phone refused " + d + " with " + status);
            return;
        }
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].id == d.remote) {
                folders[i].acked = true;
                folders[i].clientId = d.local;
                notes.add("has folder " + folders[i].name);
                return;
            }
        }
        Mail m = mails.get(d.remote);
        if (m != null) {
            m.acked = true;
            m.clientId = d.local;
            notes.add("has mail " + m.id);
        } else {
            notes.add("ADD ACK for unknown item " + d);
        }
    }

    private void deleteAck(Bytes.In c, List<String> notes) {
        Desc d = Desc.read(c);
        int status = c.i32();
        Desc pending = deletes.remove(d.remote);
        if (pending == null) {
            for (Iterator<Desc> it = deletes.values().iterator(); it.hasNext();) {
                Desc p = it.next();
                if (p.remote == d.local) {
                    pending = p;
                    it.remove();
                }
            }
        }
        notes.add("DELETE ACK " + d.remote + " status " + status + (pending != null ? " (moved to Sent)" : ""));
    }

    /** DBID: a new phone store gets everything again; a store this server does not know is refused. */
    private boolean dbid(Bytes.In c, Bytes.Out reply, List<String> notes) {
        int id = c.i32();
        boolean isNew = c.u8() == 1;
        if (isNew) {
            dbid = id;
            for (int i = 0; i < folders.length; i++) {
                folders[i].acked = false;
                folders[i].clientId = Bytes.NONE;
            }
            for (Mail m : mails.values()) {
                m.acked = false;
                m.clientId = Bytes.NONE;
            }
            sentIds.clear();
            deletes.clear();
            notes.add("new phone store " + id);
        } else if (dbid == null || dbid != id) {
            reply.i32(8).i32(14).i32(FAILED);
            notes.add("unknown phone store " + id + " refused, the phone starts afresh");
            return false;
        }
        reply.i32(8).i32(14).i32(OK);
        return true;
    }

    private boolean appendPending(Bytes.Out reply, List<String> notes) {
        int sent = 0;
        for (int i = 0; i < folders.length; i++) {
            Folder f = folders[i];
            if (!f.acked) {
                Bytes.Out body = new Bytes.Out();
                new Desc(f.id, f.clientId, Bytes.NONE, 5, 1, 0).write(body);
                body.i32(0).i32(f.recordId).i32(0).i32(0).str(f.name).str("Account\\" + f.name);
                command(reply, 0, body.toArray());
                notes.add("ADD folder " + f.name);
                sent++;
            }
        }
        for (Mail m : mails.values()) {
            if (!m.acked) {
                Bytes.Out body = new Bytes.Out();
                new Desc(m.id, m.clientId, INBOX, 0, 1, m.flags).write(body);
                m.writeMessage(body);
                command(reply, 0, body.toArray());
                notes.add("ADD mail " + m.id);
                sent++;
            }
        }
        for (Desc d : deletes.values()) {
            Bytes.Out body = new Bytes.Out();
            d.write(body);
            command(reply, 1, body.toArray());
            notes.add("DELETE outbox mail " + d.local);
            sent++;
        }
        return sent > 0;
    }

    private Mail find(Desc d) {
        Mail m = mails.get(d.remote);
        if (m == null && d.local != Bytes.NONE) {
            for (Mail x : mails.values()) {
                if (x.clientId == d.local) {
                    return x;
                }
            }
        }
        return m;
    }

    /** The server folder the phone knows under the given id, else the fallback. */
    private long folderOf(long clientId, long fallback) {
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].acked && folders[i].clientId == clientId) {
                return folders[i].id;
            }
        }
        return fallback;
    }

    private static void ack(Bytes.Out reply, int cmd, Desc d, int status, String text) {
        Bytes.Out body = new Bytes.Out();
        d.write(body);
        body.i32(status);
        if (status != OK) {
            byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
            body.i32(t.length).raw(t);
        }
        command(reply, cmd, body.toArray());
    }

    private static void command(Bytes.Out reply, int cmd, byte[] payload) {
        reply.i32(payload.length + 4).i32(cmd).raw(payload);
    }
}
