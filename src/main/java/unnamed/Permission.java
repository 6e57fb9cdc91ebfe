package unnamed;

/**
 * Sync statistics of one account, kept in the "Stats_&lt;account&gt;" record:
 * last sync start and end, number of mails received, bytes sent and received.
 */
public final class Permission {
    public long syncStart;
    public long syncEnd;
    public long revision;
    public long bytesSent;
    public long bytesReceived;
}
