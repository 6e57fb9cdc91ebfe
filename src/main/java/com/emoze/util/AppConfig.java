package com.emoze.util;

/**
 * Build configuration: server addresses (host names under mailservice.example,
 * reached through the JVM's HTTP proxy settings), version and licence options.
 * Not final, so a test or the MIDlet can change them before NetworkClient is
 * first used.
 */
public final class AppConfig {

    /** POST target of every sync request. */
    public static String serverUrl = "http://sync.mailservice.example/emoze/sync";

    /** Default "dest" header per account type ("" sends none). */
    public static String syncServer = "sync.mailservice.example";
    public static String owaServer = "sync.mailservice.example";
    public static String gmailServer = "sync.mailservice.example";
    public static String customMailServer = "sync.mailservice.example";

    /** Registration base URL; the client appends ?user=&amp;pass=&amp;email=. */
    public static String regServer = "http://reg.mailservice.example/Register.jsp";

    /** Application version, major.minor.release.build. */
    public static String version = "1.0.0.1";

    public static String releaseDate = "10 Dec 2026";

    /** Account limit option: "0" allows one account, N allows N. */
    public static String options = "0";

    private AppConfig() {
    }
}
