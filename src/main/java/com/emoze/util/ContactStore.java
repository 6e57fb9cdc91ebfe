package com.emoze.util;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The address book: the contacts the user has written to, kept in the RMS
 * store "Contacts" (one record per contact, the Contact.toString() line in
 * UTF-8) and cached in memory.
 */
public final class ContactStore {

    private static final String STORE_NAME = "Contacts";

    private static Vector entries = new Vector();
    private static boolean loaded;

    private ContactStore() {
    }

    /** Loads the address book once; later calls do nothing. */
    public static synchronized void open() throws RecordStoreException {
        if (loaded) {
            return;
        }
        RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            Vector read = new Vector();
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                byte[] rec = en.nextRecord();
                if (rec != null && rec.length > 0) {
                    read.addElement(Contact.parseLine(decode(rec)));
                }
            }
            en.destroy();
            // contacts added before the store was read are kept
            for (int i = 0; i < entries.size(); i++) {
                Contact c = (Contact) entries.elementAt(i);
                if (indexOf(read, c.email) < 0) {
                    read.addElement(c);
                }
            }
            entries = read;
            loaded = true;
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The contacts (a Vector of Contact). */
    public static synchronized Vector getEntries() {
        return entries;
    }

    /** Splits an address field at ';' and ',' outside quotes; never null. */
    public static Contact[] parse(String field) {
        Vector out = new Vector();
        if (field != null) {
            boolean quoted = false;
            int start = 0;
            for (int i = 0; i <= field.length(); i++) {
                char ch = i < field.length() ? field.charAt(i) : ';';
                if (ch == '"') {
                    quoted = !quoted;
                } else if ((ch == ';' || ch == ',') && (!quoted || i == field.length())) {
                    String token = field.substring(start, i).trim();
                    if (token.length() > 0) {
                        out.addElement(Contact.parseLine(token));
                    }
                    start = i + 1;
                }
            }
        }
        Contact[] result = new Contact[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * Adds the contacts whose address (case-insensitive) is not known yet;
     * with overwrite, known entries take the new names.
     */
    public static synchronized void addAll(Contact[] cs, boolean overwrite) {
        if (!loaded) {
            try {
                open();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < cs.length; i++) {
            Contact c = cs[i];
            if (c == null || c.email == null || c.email.length() == 0) {
                continue;
            }
            int at = indexOf(entries, c.email);
            if (at < 0) {
                entries.addElement(c);
            } else if (overwrite) {
                Contact known = (Contact) entries.elementAt(at);
                known.firstName = c.firstName;
                known.lastName = c.lastName;
            }
        }
    }

    /**
     * Writes the address book to RMS once the stored one is read (a store that
     * can't be read is not replaced); errors are logged, not thrown.
     */
    public static synchronized void save() {
        try {
            open();
            try {
                RecordStore.deleteRecordStore(STORE_NAME);
            } catch (RecordStoreException e) {
                // not there yet
            }
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                for (int i = 0; i < entries.size(); i++) {
                    byte[] rec = encode(entries.elementAt(i).toString());
                    rs.addRecord(rec, 0, rec.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static int indexOf(Vector list, String email) {
        for (int i = 0; i < list.size(); i++) {
            String known = ((Contact) list.elementAt(i)).email;
            if (known != null && email != null && known.toLowerCase().equals(email.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] encode(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static String decode(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(b);
        }
    }
}
