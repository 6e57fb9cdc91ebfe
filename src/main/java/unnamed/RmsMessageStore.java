/*
 * Keeps one ItemStore per account id, created on first request and returned on later ones.
 */
package unnamed;

import java.util.Vector;

public final class RmsMessageStore implements SessionFactory {
  private Vector entries;

  public RmsMessageStore() {
  }

  public final synchronized ItemStore openSession(long accountId,
      EventDispatcher2 dispatcher) {

    if (entries == null){
      entries = new Vector();
    }// if

    ItemStore ms;

    // Because the method is synchronized, concurrent callers cannot add two stores for one
    // account.
    for (int i=0,il=entries.size();i < il;i++) {
      ms = (ItemStore)entries.elementAt(i);
      if (ms.accountId == accountId){
        return ms;
      }// if
    }// for

    ms = new ItemStore(dispatcher, accountId);
    entries.addElement(ms);

    return ms;
  }// end public synchronized ItemStore openSession

}// end final class RmsMessageStore
