package unnamed;

import com.emoze.util.AppConfig;

/**
 * The login settings list: opens the editor of the chosen row and, on OK, writes the value
 * into the account's field for its type and saves the account.
 */
final class ProtocolHandler extends PropertyListHandler {

    private final int[] yesNo;

    ProtocolHandler(MainGui gui, AccountRef list, int[] yesNo) {
        super(gui, list);
        this.yesNo = yesNo;
    }

    void apply(Property p) {
        apply(p, MailAccountManager.getInstance().getCurrentAccount());
    }

    private void apply(Property p, AccountSettings a) {
        String title = p.title;
        String text = p.value == null ? "" : p.value.toString();
        boolean emozeLogin = a.accountType == 0 || a.accountType == 9;
        if (title.equals("Username")) {
            if (emozeLogin) {
                a.accountName = text;
            } else {
                a.inboxName = text;
            }
        } else if (title.equals("Password")) {
            if (emozeLogin) {
                a.password = text;
            } else {
                a.sentName = text;
            }
        } else if (title.equals("Server URL")) {
            a.imapHost = text;
        } else if (title.equals("Account Domain")) {
            a.smtpHost = text;
        } else if (title.equals("Mail protocol")) {
            a.authType = p.indices[0];
        } else if (title.equals("Mail address")) {
            a.emailAddress = text;
        } else if (title.equals("Emoze Server IP/Name")) {
            a.signature = replaceHost(a.signature, text);
        } else if (title.equals("Incoming Server IP/Name")) {
            a.proxyHost = text;
        } else if (title.equals("Incoming Username")) {
            a.inboxName = text;
        } else if (title.equals("Incoming Password")) {
            a.sentName = text;
        } else if (title.equals("Use SSL on incoming")) {
            a.sslMode = yesNo[p.indices[0]];
        } else if (title.equals("Incoming Server port")) {
            a.pop3Port = port(text, a.pop3Port);
        } else if (title.equals("Outgoing Server IP/Name")) {
            a.proxyUser = text;
        } else if (title.equals("Outgoing Username")) {
            a.draftsName = text;
        } else if (title.equals("Outgoing Password")) {
            a.trashName = text;
        } else if (title.equals("Use SSL on Outgoing")) {
            a.timeout = yesNo[p.indices[0]];
        } else if (title.equals("Outgoing Server port")) {
            a.smtpPort = port(text, a.smtpPort);
        } else {
            return;
        }
        MailAccountManager.saveAccount(a);
    }

    private static int port(String text, int old) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return old;
        }
    }

    /** Puts host between the "//" and the next "/" of the server URL. */
    private static String replaceHost(String url, String host) {
        if (url == null || url.indexOf("//") < 0) {
            url = AppConfig.serverUrl;
        }
        int start = url.indexOf("//") + 2;
        int end = url.indexOf('/', start);
        return url.substring(0, start) + host + (end < 0 ? "" : url.substring(end));
    }
}
