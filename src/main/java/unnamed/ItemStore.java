package unnamed;

import java.util.Vector;

/** Access to the items of one folder in the record store. */
public final class ItemStore {
  private RecordStoreManager dataStore;
  private EventDispatcher2 log;
  long accountId;

  /**
   * Creates a new ItemStore object
   * 
   * @param log of the parent store
   * @param accountId id of the owning account
   */
  public ItemStore(EventDispatcher2 log, long accountId) {
    this.log = log;

    dataStore = RecordStoreManager.getInstance(log);

    this.accountId = accountId;
  }

  /**
   * Retrieve the descriptors of the children of a folder.
   * 
   * @param folder Descriptor of the parent
   * @return Vector of descriptors, items sorted by descending timestamp
   */
  public final synchronized Vector listItems(final Descriptor folder) {
    // 0xFFFFFFFF is the default localId of a new Descriptor, so an unset descriptor lists the
    // accounts.
    if (folder.localId == 0xFFFFFFFFL) {
      // The root lists the accounts
      return AccountStore.getInstance(log).listAccounts();
    } else if (folder.type == 9) {
      // For type 9 the folder's own localId is used as the account id.
      return dataStore.loadFolderDescriptors(folder.localId);
    } else {
      Vector all = dataStore.loadItemDescriptors(accountId);

      if (all != null) {

        // keep only the children of the given folder
        for (int i = 0; i < all.size(); i++) {
          Descriptor dsc = (Descriptor) all.elementAt(i);

          if (dsc.parentId != folder.localId) {
            all.removeElementAt(i);
            i--;

          }

        }

        // order the list by descending timestamp
        boolean ordered = false;
        Vector list = all;
        int i;

        int size = list.size();

        // Zero or one item is already in order.
        if (size < 2) {
          return all;
        }

        Descriptor tempPre;
        Descriptor tempPost;
        Descriptor tempDSC;
        // Bubble sort, repeated until a pass makes no swap. Only a strictly older entry before a
        // newer one is swapped, so equal timestamps keep their order. The swapped slots hold
        // copies, not the loaded objects.
        while (ordered == false) {
          ordered = true;

          for (i = 0; i < size - 1; i++) {
            tempPre = (Descriptor) list.elementAt(i);
            tempPost = (Descriptor) list.elementAt(i + 1);

            if (tempPre.timestamp < tempPost.timestamp) {
              ordered = false;

              // swap copies of both entries
              tempDSC = tempPre.copy();
              tempPre = tempPost.copy();
              tempPost = tempDSC.copy();

              list.setElementAt(tempPre, i);
              list.setElementAt(tempPost, i + 1);
            }
          }
        }

        return all;
      }

      // null here means the item descriptors could not be loaded.
      return all;
    }
  }


  /**
   * Fetch single item, using local id. The type decides how the item is
   * looked up.
   * 
   * @param itm Descriptor record containing the metadata
   * @return Packet loaded record data
   */
  public final synchronized Packet getItem(final Descriptor itm) {
    // Type 9 is read with account id -1 and its localId lowered by AccountStore.ID_OFFSET.
    if (itm.type == 9) {
      // fetched outside the folder using a shifted local id
      Descriptor rec = itm.copy();
      rec.localId -= AccountStore.ID_OFFSET;

      return dataStore.getItem(-1, rec);

    } else if (itm.type == 6) {
      // an entry of the parent item's record; parentId is the key of the parent
      Vector attachments = dataStore.loadItemDescriptors(accountId);

      if (attachments != null) {
        int size = attachments.size();

        for (int i = 0; i < size; i++) {
          Descriptor current = (Descriptor) attachments.elementAt(i);
          if (current.localId == itm.parentId) {
            ServerMessage parent = (ServerMessage) dataStore.getItem(accountId, current);

            if (parent != null) {
              for (int j = 0; j < parent.entries.length; j++) {
                if (parent.entries[j].value == itm.remoteId) {
                  return parent.entries[j];
                }
              }

              return null;
            } else {
              return null;
            }
          }
        }

        return null;
      } else {
        return null;
      }
    } else {
      return dataStore.getItem(accountId, itm);
    }
  }

  /**
   * Add item to the store
   * 
   * @param itm Descriptor record metadata
   * @param packet Packet record data
   * @return Descriptor with added item metadata
   */
  public final synchronized Descriptor addItem(Descriptor itm, final Packet packet) {
    return dataStore.addItem(accountId, itm, packet);
  }

  /**
   * Update or add record to the store
   * 
   * @param itm Descriptor
   * @param packet Packet
   * @return Descriptor updated
   */
  public final synchronized Descriptor updateItem(final Descriptor itm, final Packet packet) {
    return dataStore.updateItem(accountId, itm, packet);
  }

  /**
   * Remove a given item
   * 
   * @param itm Descriptor of the item to be removed
   * @return Descriptor returned by the store
   */
  public final synchronized Descriptor removeItem(final Descriptor itm) {
    return dataStore.deleteItem(accountId, itm);
  }
}
