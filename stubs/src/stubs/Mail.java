// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the emoze push/registration server: one mail as the server keeps
 * it, with the wire form the phone uses (the ServerMessage struct) and the parser for the plain
 * text files dropped into the spool folder.
 */
final class Mail {
    private static final String[] NO_STRINGS = new String[0];

    /** Server id, and the phone's id once it has acknowledged the mail (Bytes.NONE before). */
    long id = Bytes.NONE;
    long clientId = Bytes.NONE;
    /** True once the phone's current store holds the mail. */
    boolean acked;
    /** Descriptor flags: bit 1 (2) = read. */
    int flags;

    /** SYSTEMTIME (UTC) of sending and of arrival at the server. */
    byte[] sent = new byte[16];
    byte[] received = new byte[16];
    String from = "";
    String subject = "";
    String body = "";
    String[] to = NO_STRINGS;
    String[] cc = NO_STRINGS;
    String[] bcc = NO_STRINGS;
    /** Number of attachments the phone sent with it (not forwarded). */
    int attachments;
    /** File names and sizes of the attachments listed in a spool file (content not kept). */
    String[] attachmentNames = NO_STRINGS;
    int[] attachmentSizes = new int[0];

    /** Reads a ServerMessage (type 0/7 item payload) as sent by the phone. */
    static Mail readMessage(Bytes.In in) {
        Mail m = new Mail();
        in.i32();
        m.sent = in.raw(16);
        in.raw(32);
        m.received = in.raw(16);
        m.from = in.str();
        in.str();
        m.subject = in.str();
        m.body = in.str();
        m.flags = in.i32();
        in.i64();
        m.to = strings(in);
        m.cc = strings(in);
        m.bcc = strings(in);
        m.attachments = in.i32();
        for (int i = 0; i < m.attachments; i++) {
            in.i32();
            int format = in.i32();
            in.i64();
            in.str();
            in.str();
            int size = in.i32();
            if (format == 3 && size > 0) {
                in.raw(size);
            }
        }
        in.u8();
        return m;
    }

    private static String[] strings(Bytes.In in) {
        int n = in.i32();
        if (n < 0 || n > in.remaining() / 4) {
            throw new IllegalArgumentException("bad list size " + n);
        }
        String[] r = new String[n];
        for (int i = 0; i < n; i++) {
            r[i] = in.str();
        }
        return r;
    }

    /** Writes this mail as a ServerMessage for the phone (Bcc is not shown, attachments without content). */
    void writeMessage(Bytes.Out out) {
        out.i32(0).raw(sent).raw(new byte[32]).raw(received);
        out.str(from).str("").str(subject).str(body);
        out.i32(flags).i64(Bytes.NONE);
        writeStrings(out, to);
        writeStrings(out, cc);
        writeStrings(out, NO_STRINGS);
        out.i32(attachmentNames.length);
        for (int i = 0; i < attachmentNames.length; i++) {
            // ExtendedRecord: id, format 0 (content not included), timestamp, name, title, size
            out.i32(i + 1).i32(0).i64(0).str(attachmentNames[i]).str(attachmentNames[i]).i32(attachmentSizes[i]);
        }
        out.u8(0);
    }

    private static void writeStrings(Bytes.Out out, String[] s) {
        out.i32(s.length);
        for (int i = 0; i < s.length; i++) {
            out.str(s[i]);
        }
    }

    /** A fresh unread copy for delivery to one account, received now. */
    Mail copyForDelivery() {
        Mail m = new Mail();
        m.sent = sent.clone();
        m.received = systemTime(System.currentTimeMillis());
        m.from = from;
        m.subject = subject;
        m.body = body;
        m.to = to.clone();
        m.cc = cc.clone();
        m.attachmentNames = attachmentNames.clone();
        m.attachmentSizes = attachmentSizes.clone();
        return m;
    }

    /** The addresses of all recipients (To, Cc, Bcc), lower case. */
    List<String> recipients() {
        List<String> r = new ArrayList<String>();
        String[][] lists = {to, cc, bcc};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                String a = address(lists[l][i]);
                if (a.length() > 0 && !r.contains(a)) {
                    r.add(a);
                }
            }
        }
        return r;
    }

    /** The bare address of a recipient such as {@code "Alice" <a@x>} or {@code a@x}, lower case. */
    static String address(String recipient) {
        String s = recipient.trim();
        int lt = s.lastIndexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            s = s.substring(lt + 1, gt).trim();
        }
        return s.toLowerCase(Locale.ROOT);
    }

    /** SYSTEMTIME (8 little-endian i16, UTC, day of week 0 = Sunday) of a point in time. */
    static byte[] systemTime(long millis) {
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
        return new Bytes.Out().i16(t.getYear()).i16(t.getMonthValue()).i16(t.getDayOfWeek().getValue() % 7)
                .i16(t.getDayOfMonth()).i16(t.getHour()).i16(t.getMinute()).i16(t.getSecond())
                .i16(t.getNano() / 1000000).toArray();
    }

    /**
     * Parses a spool file: header lines (From, To, Cc, Bcc, Subject, Date, Attachment which may
     * repeat; folded lines are joined), a blank line, the body. Throws IllegalArgumentException without To/Cc/Bcc.
     */
    static Mail parse(String text) {
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String last = null;
        int i = 0;
        for (; i < lines.length && lines[i].length() > 0; i++) {
            String line = lines[i];
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
                headers.put(last, headers.get(last) + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("not a header line: " + line);
            }
            last = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String v = line.substring(colon + 1).trim();
            String old = headers.get(last);
            headers.put(last, old != null && last.equals("attachment") ? old + "\n" + v : v);
        }
        StringBuilder body = new StringBuilder();
        for (i++; i < lines.length; i++) {
            body.append(lines[i]);
            if (i < lines.length - 1) {
                body.append('\n');
            }
        }
        Mail m = new Mail();
        m.from = value(headers, "from");
        m.subject = value(headers, "subject");
        m.body = body.toString();
        m.to = splitList(value(headers, "to"));
        m.cc = splitList(value(headers, "cc"));
        m.bcc = splitList(value(headers, "bcc"));
        if (m.recipients().isEmpty()) {
            throw new IllegalArgumentException("no To, Cc or Bcc");
        }
        long date = System.currentTimeMillis();
        String d = value(headers, "date");
        if (d.length() > 0) {
            date = parseDate(d);
        }
        m.sent = systemTime(date);
        String a = value(headers, "attachment");
        if (a.length() > 0) {
            parseAttachments(m, a.split("\n"));
        }
        return m;
    }

    /** Reads Attachment header values of the form {@code <file name>; <size in bytes>}. */
    private static void parseAttachments(Mail m, String[] values) {
        m.attachmentNames = new String[values.length];
        m.attachmentSizes = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            int semi = values[i].lastIndexOf(';');
            String name = semi < 0 ? "" : values[i].substring(0, semi).trim();
            int size = -1;
            try {
                size = Integer.parseInt(values[i].substring(semi + 1).trim());
            } catch (NumberFormatException ex) {
                // reported below
            }
            if (name.length() == 0 || size < 0) {
                throw new IllegalArgumentException("bad Attachment header: " + values[i]);
            }
            m.attachmentNames[i] = name;
            m.attachmentSizes[i] = size;
        }
    }

    /** Milliseconds of an RFC 5322 date (or, failing that, an ISO-8601 date with offset). */
    private static long parseDate(String d) {
        DateTimeFormatter[] formats = {DateTimeFormatter.RFC_1123_DATE_TIME, DateTimeFormatter.ISO_OFFSET_DATE_TIME};
        for (int i = 0; i < formats.length; i++) {
            try {
                return ZonedDateTime.parse(d, formats[i]).toInstant().toEpochMilli();
            } catch (DateTimeParseException ex) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("bad Date header: " + d);
    }

    private static String value(Map<String, String> headers, String name) {
        String v = headers.get(name);
        return v == null ? "" : v;
    }

    /** Splits an address list at commas and semicolons outside double quotes. */
    static String[] splitList(String s) {
        List<String> r = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            }
            if ((c == ',' || c == ';') && (!quoted || i == s.length())) {
                String item = cur.toString().trim();
                if (item.length() > 0) {
                    r.add(item);
                }
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        return r.toArray(NO_STRINGS);
    }
}
