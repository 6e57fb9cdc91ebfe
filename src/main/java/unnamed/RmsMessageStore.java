package unnamed;

import java.util.Vector;

public final class RmsMessageStore implements SessionFactory {
  private Vector entries;

  public RmsMessageStore() {
  }

  public final synchronized ItemStore openSession(long folderId,
      EventDispatcher2 dispatcher) {

    if (entries == null){
      entries = new Vector();
    }// if

    ItemStore ms;

    for (int i=0,il=entries.size();i < il;i++) {
      ms = (ItemStore)entries.elementAt(i);
      if (ms.folderId == folderId){
        return ms;
      }// if
    }// for

    ms = new ItemStore(dispatcher, folderId);
    entries.addElement(ms);

    return ms;
  }// end public synchronized ItemStore openSession

}// end final class RmsMessageStore
