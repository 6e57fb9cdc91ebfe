package unnamed;

import java.util.Vector;

/** Loaded folder and item descriptors of one folder. */
public final class FolderContents {
  private EventDispatcher2 session;
  public Vector attachments;
  public Vector folders;
  private RecordStoreManager store;

  private long accountId;

  /**
   * Creates a new FolderContents object
   * 
   * @param accountId
   * @param session of parent holding folders and descriptors
   */
  public FolderContents(long accountId, EventDispatcher2 session) {
    this.accountId = accountId;
    this.session = session;
    this.store = RecordStoreManager.getInstance(this.session);
  }

  /**
   * Clean the folder in the store and reload the descriptors.
   */
  public final synchronized void discard() {
    store.clean(accountId);
    loadDescriptors();
  }

  /**
   * Load the stored record of this folder
   */
  public final synchronized DbIdRecord getProperties() {
    return store.loadDbId(accountId);
  }

  /**
   * Load the permission record of this folder
   */
  public final synchronized Permission getStats() {
    return store.getStats(accountId);
  }

  /**
   * Save the permission record of this folder
   * 
   * @return operation status
   */
  public final synchronized int applyPermissions(Permission props) {
    return store.saveStats(props, accountId);
  }

  /**
   * Save the folder and item descriptors to the store
   * 
   * @return Operation status
   */
  public final synchronized int save() {
    store.saveFolderDescriptors(accountId, folders);
    store.saveItemDescriptors(accountId, attachments);

    return 0;
  }

  /**
   * Deletes records that no descriptor refers to and marks descriptors
   * without a record as deleted.
   */
  private synchronized void removeZombies() {
    int[] ids = store.getAllIds(accountId);
    if (ids == null) {
      return; // the item store can't be read: no record is known to be missing
    }

    // records without a descriptor are zombies
    for (int i = 0; i < ids.length; i++) {
      boolean found = false;

      for (int j = 0; j < folders.size(); j++) {
        Descriptor f = (Descriptor) folders.elementAt(j);
        if (ids[i] == f.localId) {
          found = true;
          break;
        }
      }

      for (int j = 0; !found && j < attachments.size(); j++) {
        Descriptor itm = (Descriptor) attachments.elementAt(j);
        if (ids[i] == itm.localId) {
          found = true;
          break;
        }
      }

      if (!found) {
        Descriptor zombie = new Descriptor();
        zombie.localId = ids[i];
        store.deleteItem(accountId, zombie);

        session.dispatch(EventDispatcher2.LEVEL_WARN, "Zombie item with id "
            + zombie.localId + " removed\n");
      }
    }

    // descriptors without a record
    for (int i = 0; i < attachments.size(); i++) {
      Descriptor itm = (Descriptor) attachments.elementAt(i);
      boolean found = false;

      for (int j = 0; j < ids.length; j++) {
        if (ids[j] == itm.localId) {
          found = true;
          break;
        }
      }

      if (!found) {
        if (itm.type == 6) {
          session.dispatch(EventDispatcher2.LEVEL_WARN, "Zombie attachment with id "
              + itm.localId + " removed\n");
          attachments.removeElementAt(i);
          // Step back so the element that shifted into slot i is checked too.
          i--;
        } else if (itm.state != 3) {
          session.dispatch(EventDispatcher2.LEVEL_WARN, "Zombie descriptor with id "
              + itm.localId + " marked deleted\n");
          itm.state = 3;
        }
      }
    }

    // Folders without a record are only marked state 3, never removed from the list.
    for (int i = 0; i < folders.size(); i++) {
      Descriptor f = (Descriptor) folders.elementAt(i);
      boolean found = false;

      for (int j = 0; j < ids.length; j++) {
        if (ids[j] == f.localId) {
          found = true;
          break;
        }
      }

      if (!found && f.state != 3) {
        session.dispatch(EventDispatcher2.LEVEL_WARN, "Zombie descriptor with id "
            + f.localId + " marked deleted\n");
        f.state = 3;
      }

    }

    // Saves even when nothing changed.
    save();

  }

  /**
   * Fetch all descriptors in a folder
   */
  public final synchronized int loadDescriptors() {
    folders = store.loadFolderDescriptors(accountId);
    attachments = store.loadItemDescriptors(accountId);

    if (folders != null && attachments != null) {
      removeZombies();
      return 0;
    }

    session.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors() failure\n");
    return -1;
  }

  /**
   * Find the loaded descriptor with the same remote id.
   */
  public final synchronized Descriptor findByRemoteId(Descriptor dc) {
    Descriptor match = null;

    if (folders != null && attachments != null) {
      if (dc.type == 5) {
        for (int i = 0; i < folders.size(); i++) {
          match = (Descriptor) folders.elementAt(i);

          if (dc.remoteId == match.remoteId) {
            return match;
          }
        }
      } else {
        for (int i = 0; i < attachments.size(); i++) {
          match = (Descriptor) attachments.elementAt(i);

          if (dc.remoteId == match.remoteId) {
            return match;
          }
        }
      }
    } else {
      session.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors() not called\n");
    }

    return null;
  }

  public final synchronized Descriptor findByLocalId(Descriptor dc) {
    Descriptor match = null;

    if (folders != null && attachments != null) {
      if (dc.type == 5) {
        for (int i = 0; i < folders.size(); i++) {
          match = (Descriptor) folders.elementAt(i);

          if (dc.localId == match.localId) {
            return match;
          }
        }
      } else {
        for (int i = 0; i < attachments.size(); i++) {
          match = (Descriptor) attachments.elementAt(i);

          if (dc.localId == match.localId) {
            return match;
          }
        }
      }
    } else {
      session.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors() not called\n");
    }

    return null;
  }

  /**
   * Remove the loaded descriptor with the same local id
   * 
   * @param dc
   * @return index of the removed descriptor, or -1
   */
  public final synchronized int removeDescriptor(Descriptor dc) {
    Descriptor match;

    if (folders != null && attachments != null) {
      if (dc.type == 5) {
        for (int i = 0; i < folders.size(); i++) {
          match = (Descriptor) folders.elementAt(i);

          if (dc.localId == match.localId) {
            folders.removeElementAt(i);
            return i;
          }
        }
      } else {
        for (int i = 0; i < attachments.size(); i++) {
          match = (Descriptor) attachments.elementAt(i);

          if (dc.localId == match.localId) {
            attachments.removeElementAt(i);
            return i;
          }
        }
      }
    } else {
      session.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors() not called\n");
    }

    return -1;
  }
}
