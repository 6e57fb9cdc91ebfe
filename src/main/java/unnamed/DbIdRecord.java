/*
 * A per-account id record: a millisecond timestamp truncated to int, marked new until it is loaded
 * from storage.
 */
package unnamed;

public final class DbIdRecord
{
    public int timestamp;
    public boolean isNew;
    
    public DbIdRecord(RecordStoreManager R)
    {
        timestamp = (int) System.currentTimeMillis();
        isNew = true;
    }
}
