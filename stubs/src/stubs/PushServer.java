// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the emoze push/registration server, for running the phone client against.
 * It listens on 127.0.0.1 and is reached by the phone as its HTTP proxy, so requests carry
 * absolute URLs; it routes on the path:
 * <ul>
 * <li>{@code GetAvailServices.jsp}: version, download location and service flags from services.txt;
 * <li>{@code ISPdb.jsp?domain=}: incoming server settings of a domain from isp.txt;
 * <li>any other GET with {@code user} and {@code pass}: registration of a new emoze user;
 * <li>any other POST: a sync exchange (see {@link Mailbox}).
 * </ul>
 * Mail the phone sends goes to every account whose address is among its To, Cc or Bcc; plain
 * text files dropped into the spool folder are delivered the same way (by To and Cc, Bcc too if
 * given), then moved to spool/done. State lives in memory; users.txt provisions the office-mail
 * users. Start: {@code java -cp target/test-classes stubs.PushServer <port> <spool-dir> [<data-dir>]}.
 */
public final class PushServer {

    private static final String REGISTERED = "OK User Was Successfully Registerd";
    private static final String ISP_FAILED = "Application validation error";
    private static final String[] SERVICES = {"office mail", "GMAIL", "YAHOO", "MSN", "IMAPPOP", "OWA", "EE", "PCC"};
    private static final String[] RESERVED = {"office mail", "null", "GMAIL", "YAHOO", "MSN", "IMAPPOP", "OWA", "EE", "PCC"};

    private final int requestedPort;
    private final File spool;
    private final File data;
    /** Accounts by emoze user name. */
    private final Map<String, Mailbox> accounts = new LinkedHashMap<String, Mailbox>();
    /** Spool files already reported as having no recipient here. */
    private final Set<String> waiting = new HashSet<String>();
    private HttpServer http;
    private Timer timer;
    private int port;

    /**
     * @param port the port to listen on, 0 for any free one
     * @param spoolDir the spool folder (created if missing)
     * @param dataDir the folder of users.txt, services.txt and isp.txt
     */
    public PushServer(int port, File spoolDir, File dataDir) {
        this.requestedPort = port;
        this.spool = spoolDir;
        this.data = dataDir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs.PushServer <port> <spool-dir> [<data-dir>]");
            System.exit(2);
        }
        File dataDir = new File(args.length > 2 ? args[2] : "stubs/data");
        PushServer server = new PushServer(Integer.parseInt(args[0]), new File(args[1]), dataDir).start();
        System.out.println("push server stand-in on 127.0.0.1:" + server.getPort());
    }

    /** Loads the users, binds 127.0.0.1 and starts serving and watching the spool folder. */
    public synchronized PushServer start() throws IOException {
        loadUsers();
        if (!spool.isDirectory() && !spool.mkdirs()) {
            throw new IOException("cannot create spool folder " + spool);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 16);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        port = http.getAddress().getPort();
        timer = new Timer("spool", true);
        timer.schedule(new TimerTask() {
            public void run() {
                pollSpool();
            }
        }, 0, 1000);
        return this;
    }

    /** The port listened on. */
    public synchronized int getPort() {
        return port;
    }

    private void loadUsers() throws IOException {
        for (String line : dataLines("users.txt")) {
            String[] f = line.split(":", 3);
            if (f.length < 2 || f[0].trim().length() == 0) {
                throw new IOException("users.txt: bad line: " + line);
            }
            String address = f.length > 2 && f[2].trim().length() > 0 ? f[2].trim() : null;
            accounts.put(f[0].trim(), new Mailbox(f[0].trim(), f[1].trim(), address));
        }
    }

    /** The lines of a data file without comments and blank lines. */
    private List<String> dataLines(String name) throws IOException {
        List<String> r = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                r.add(line.trim());
            }
        }
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        String note;
        int status = 200;
        byte[] body;
        String type = "text/plain; charset=ISO-8859-1";
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        try {
            byte[] request = readAll(ex.getRequestBody());
            Map<String, String> query = query(uri.getRawQuery());
            if (page.equalsIgnoreCase("GetAvailServices.jsp")) {
                body = text(services());
                note = "services for version " + query.get("version");
            } else if (page.equalsIgnoreCase("ISPdb.jsp")) {
                String domain = query.get("domain");
                String answer = isp(domain == null ? "" : domain);
                body = text(answer);
                note = "ISP settings of " + domain + ": " + answer;
            } else if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                List<String> notes = new ArrayList<String>();
                body = sync(request, notes);
                type = "application/octet-stream";
                note = "sync " + join(notes);
            } else if (query.containsKey("user") && query.containsKey("pass")) {
                String answer = register(query.get("user"), query.get("pass"));
                body = text(answer);
                note = "registration: " + answer;
            } else {
                status = 404;
                body = text("Not found");
                note = "not found";
            }
        } catch (IllegalArgumentException bad) {
            status = 400;
            body = text("Bad request: " + bad.getMessage());
            note = "bad request: " + bad.getMessage();
        } catch (RuntimeException | IOException fault) {
            status = 500;
            body = text("Server error");
            note = "server error: " + fault;
            fault.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
        log(ex.getRequestMethod() + " " + path + " -> " + status + " " + body.length + " bytes: " + note);
    }

    /**
     * The settings of services.txt (read afresh each time); its {@code suspended=<address>: <text>}
     * lines go to {@code suspended} as lower-case address -> text.
     */
    private Map<String, String> settings(Map<String, String> suspended) throws IOException {
        Map<String, String> settings = new HashMap<String, String>();
        for (String line : dataLines("services.txt")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new IOException("services.txt: bad line: " + line);
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("suspended")) {
                int colon = value.indexOf(':');
                if (colon <= 0 || value.indexOf('@') <= 0 || value.indexOf('@') > colon) {
                    throw new IOException("services.txt: bad line (suspended=<address>: <text>): " + line);
                }
                suspended.put(value.substring(0, colon).trim().toLowerCase(Locale.ROOT), value.substring(colon + 1).trim());
            }
            settings.put(key, value);
        }
        return settings;
    }

    /** The protocol version sync replies carry: protocol= in services.txt, 1 if absent. */
    private static int protocol(Map<String, String> settings) throws IOException {
        String p = settings.get("protocol");
        if (p == null) {
            return 1;
        }
        try {
            return Integer.parseInt(p);
        } catch (NumberFormatException ex) {
            throw new IOException("services.txt: protocol is not a number: " + p);
        }
    }

    /** The body of GetAvailServices.jsp, from services.txt. */
    private String services() throws IOException {
        Map<String, String> settings = settings(new HashMap<String, String>());
        String version = settings.containsKey("version") ? settings.get("version") : "";
        String location = settings.containsKey("location") ? settings.get("location") : "";
        StringBuilder b = new StringBuilder();
        b.append("New Version=").append(version).append(",\nLOCATION=").append(location).append('\n');
        for (int i = 0; i < SERVICES.length; i++) {
            String flag = settings.get(SERVICES[i]);
            b.append(SERVICES[i]).append('=').append("1".equals(flag) ? '1' : '0').append('\n');
        }
        // the client finds each service by the first occurrence of its name: it must be its line
        String s = b.toString();
        for (int i = 0; i < RESERVED.length; i++) {
            int at = s.indexOf(RESERVED[i]);
            if (at >= 0 && (at == 0 || s.charAt(at - 1) != '\n' || s.indexOf(RESERVED[i], at + 1) >= 0)) {
                throw new IOException("services.txt: version or location holds the token " + RESERVED[i]);
            }
        }
        if (version.indexOf(',') >= 0) {
            throw new IOException("services.txt: the version must not hold a comma");
        }
        return s;
    }

    /** The ISPdb.jsp answer: server,port,imap,eas,pop,exchangeSSL,imapSSL,popSSL, or the failure text. */
    private String isp(String domain) throws IOException {
        for (String line : dataLines("isp.txt")) {
            String[] f = line.split(",", -1);
            if (f.length != 9) {
                throw new IOException("isp.txt: bad line: " + line);
            }
            if (f[0].trim().equalsIgnoreCase(domain.trim())) {
                StringBuilder b = new StringBuilder(f[1].trim());
                for (int i = 2; i < 9; i++) {
                    if (!f[i].trim().matches("[0-9]+")) {
                        throw new IOException("isp.txt: not a number: " + f[i] + " in " + line);
                    }
                    b.append(',').append(f[i].trim());
                }
                return b.toString();
            }
        }
        return ISP_FAILED;
    }

    /** Registration: a new emoze user from the Base64 name and password. */
    private synchronized String register(String user64, String pass64) {
        String user = new String(Base64.getDecoder().decode(user64), StandardCharsets.UTF_8);
        String pass = new String(Base64.getDecoder().decode(pass64), StandardCharsets.UTF_8);
        if (user.length() == 0 || pass.length() == 0) {
            return "ERROR Empty user name or password";
        }
        Mailbox existing = accounts.get(user);
        if (existing != null) {
            return existing.password.equals(pass) ? REGISTERED : "ERROR User Already Exists";
        }
        accounts.put(user, new Mailbox(user, pass, null));
        return REGISTERED;
    }

    /** One sync request: authenticate, run the commands, deliver what the phone sent, seal the reply. */
    private synchronized byte[] sync(byte[] request, List<String> notes) throws IOException {
        Frames.Request r = Frames.parseRequest(request);
        notes.add(r.user + ":");
        Mailbox box = accounts.get(r.user);
        if (box == null || !Frames.digestMatches(r, box.password)) {
            notes.add(box == null ? "unknown user, authentication error" : "wrong password, authentication error");
            return Frames.statusReply(4);
        }
        Map<String, String> suspended = new HashMap<String, String>();
        int protocol = protocol(settings(suspended));
        pollSpool();
        List<Mail> outgoing = new ArrayList<Mail>();
        byte[] reply = box.sync(Frames.open(r.sealed, box.password), outgoing, notes, suspended);
        for (Mail m : outgoing) {
            m.from = box.sender();
            deliver(m, notes);
        }
        if (protocol != 1) {
            notes.add("protocol version " + protocol);
        }
        return Frames.dataReply(reply, box.password, protocol);
    }

    /** Puts a copy of the mail into each account whose address is a recipient; returns how many. */
    private int deliver(Mail m, List<String> notes) {
        int n = 0;
        for (String rcpt : m.recipients()) {
            boolean found = false;
            for (Mailbox box : accounts.values()) {
                if (rcpt.equals(box.address())) {
                    box.deliver(m.copyForDelivery());
                    notes.add("delivered to " + box.user + " <" + rcpt + ">");
                    found = true;
                    n++;
                }
            }
            if (!found) {
                notes.add("no account for <" + rcpt + ">");
            }
        }
        return n;
    }

    /** Delivers the spool files that have a recipient here and moves them to spool/done. */
    private synchronized void pollSpool() {
        File[] files = spool.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            if (!f.isFile() || name.startsWith(".") || name.endsWith(".tmp")) {
                continue;
            }
            List<String> notes = new ArrayList<String>();
            try {
                Mail m = Mail.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                boolean here = false;
                for (String rcpt : m.recipients()) {
                    for (Mailbox box : accounts.values()) {
                        here |= rcpt.equals(box.address());
                    }
                }
                if (!here) {
                    if (waiting.add(name)) {
                        log("spool " + name + ": no account for " + m.recipients() + " yet, waiting");
                    }
                    continue;
                }
                m.bcc = new String[0];
                deliver(m, notes);
                move(f, "done");
                log("spool " + name + " \"" + m.subject + "\": " + join(notes));
            } catch (IllegalArgumentException | IOException bad) {
                log("spool " + name + " refused (" + bad.getMessage() + "), moved to failed");
                move(f, "failed");
            }
            waiting.remove(name);
        }
    }

    private void move(File f, String folder) {
        File dir = new File(spool, folder);
        try {
            Files.createDirectories(dir.toPath());
            Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            log("cannot move " + f + ": " + ex + "; deleting it");
            f.delete();
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> r = new HashMap<String, String>();
        if (raw == null) {
            return r;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // a '+' is kept: Base64 values are sent unescaped
            r.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String join(List<String> notes) {
        StringBuilder b = new StringBuilder();
        for (String n : notes) {
            b.append(b.length() == 0 || b.charAt(b.length() - 1) == ':' ? " " : "; ").append(n);
        }
        return b.toString().trim();
    }

    private static void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());
        System.out.println(time + " [push] " + line);
    }
}
