/*
 * A singleton persistence layer over MIDP record stores, keyed by account id. Each account gets
 * its own stores for folder descriptors, item descriptors, item payloads, a database-id timestamp
 * and sync statistics. Account descriptors and type-9 items live in the shared AccDescrs and
 * Accounts stores. Every public method is synchronized, and each method that opens a store closes
 * it before returning. Failures are logged through the dispatcher, the store is closed with
 * closeStore, and most methods return null or -1. Descriptor, DBID and stats stores are rewritten
 * whole by deleting and recreating them.
 */
package unnamed;

import java.util.Vector;

import com.emoze.util.ByteUtils;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreManager
{
	/**
	 * Receives every log line; EventDispatcher2 LEVEL_INFO carries failures and LEVEL_WARN carries
	 * progress traces.
	 */
	private EventDispatcher2 logger;	
	
	private static RecordStoreManager instance;    

    /**
     * The dispatcher argument is used only by the first call. Later calls return the existing
     * instance and ignore it.
     */
    public synchronized static RecordStoreManager getInstance(EventDispatcher2 eventDispatcher)
    {
        if (instance == null)
        {
            instance = new RecordStoreManager(eventDispatcher);
        }
        
		return instance;
	}
        
	private RecordStoreManager(EventDispatcher2 logger)
	{
		this.logger = logger;		
        EventDispatcher2.enqueue(this);
	}
	
	/**
	 * Deletes the five per-account stores, each in its own try so that one missing store does not
	 * stop the rest, since deleteRecordStore throws when a store is absent. The shared AccDescrs
	 * and Accounts stores are left alone.
	 */
	public synchronized void  clean(long accountId)
	{
		String index = "";
		
		try
		{
			index = "FDescrs_" + accountId;

			RecordStore.deleteRecordStore(index);
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "Clean() exception (1)\r\n");
			e.printStackTrace();
		}
		
		try
		{
			index = "IDescrs_" + accountId;

			RecordStore.deleteRecordStore(index);
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "Clean() exception (2)\r\n");
			e.printStackTrace();
		}
		
		try
		{
			index = "Items_" + accountId;

			RecordStore.deleteRecordStore(index);
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "Clean() exception (3)\r\n");
			e.printStackTrace();
		}
		
		try
		{
			index = "DBID_" + accountId;

			RecordStore.deleteRecordStore(index);
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "Clean() exception (4)\r\n");
			e.printStackTrace();
		}
		
		try
		{
			index = "Stats_" + accountId;

			RecordStore.deleteRecordStore(index);
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "Clean() exception (4)\r\n");
			e.printStackTrace();
		}
	}
	
	/** Closes a store that a failed operation left open. */
	static void closeStore(RecordStore store)
	{
		// Accepts null for a store that never opened. Any exception from closing is swallowed so
		// that callers inside catch blocks keep their own handling.
		try
		{
			if (store != null) store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Replaces the DBID store with one 4-byte record holding the timestamp; isNew is not stored.
	 * Deleting first keeps exactly one record, and a failed delete, as when no store exists yet,
	 * is only logged. Returns -1 on every path.
	 */
	private synchronized int saveDbId(DbIdRecord dbIdRecord, long accountId)
	{
		RecordStore store = null;
		byte[] buffer;
		int count = 0;
		
		try
		{
			try
			{
				RecordStore.deleteRecordStore("DBID_" + accountId);
			}
			catch (Exception E)
			{
				logger.dispatch(EventDispatcher2.LEVEL_INFO, "SaveDBID() exception (0)\r\n");
				E.printStackTrace();
			}

			store = RecordStore.openRecordStore("DBID_" + accountId, true);
			
			buffer = new byte[4];
			count += ByteUtils.writeInt(buffer, dbIdRecord.timestamp, count);
			store.addRecord(buffer, 0, buffer.length);			
									
			store.closeRecordStore();
		}
		catch (Exception E)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "SaveDBID() exception (1)\r\n");
			closeStore(store);
			E.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Starts from a fresh record stamped with the current time. If the store has a record, its
	 * first 4 bytes replace the timestamp and isNew is cleared; otherwise the fresh record is
	 * saved. Any exception also saves the fresh record, so the caller always gets a record back.
	 */
	public synchronized DbIdRecord loadDbId(long accountId)
	{
		RecordStore store = null;
		RecordEnumeration enumeration;
		byte[] buffer = null;
		boolean needsCreation = true;
		DbIdRecord dbIdRecord;
		
		dbIdRecord = new DbIdRecord(this);

		try
		{
			store = RecordStore.openRecordStore("DBID_" + accountId, true);
			// Only the first enumerated record is read; the enumeration order is left unspecified
			// by MIDP.
			enumeration = store.enumerateRecords(null, null, false);

			if (enumeration.hasNextElement())
			{
				needsCreation = false;
				buffer = enumeration.nextRecord();
			}
			
			// Closed before saveDbId runs, because that deletes this same store and MIDP will not
			// delete a store that is still open.
			store.closeRecordStore();
			
			if (!needsCreation)
			{
				dbIdRecord.isNew = false;
				dbIdRecord.timestamp = ByteUtils.readInt(buffer, 0);
			}
			else
			{
				saveDbId(dbIdRecord, accountId);
			}	
		}
		catch (Exception E)
		{
			closeStore(store);
			saveDbId(dbIdRecord, accountId);
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "GetDBID() exception\r\n");
			E.printStackTrace();
		}
		
		return dbIdRecord;
	}
	
	/**
	 * Opens with create set to true, so a missing store yields an empty Vector rather than an
	 * error. A record is kept only if Descriptor.read consumed exactly Descriptor.getSize(true)
	 * bytes; others are logged and skipped. Any exception returns null.
	 */
	private Vector loadDescriptors(String index)
	{
		RecordStore store = null;
		RecordEnumeration enumeration;
		byte[] buffer = null;
		Descriptor descriptor = null;
		Vector descriptors;		
		int size = Descriptor.getSize(true);
		int count = 0;
		
		try
		{	
			store = RecordStore.openRecordStore(index, true);
			descriptors = new Vector();
			
			enumeration = store.enumerateRecords(null, null, false);
			
			while (enumeration.hasNextElement())
			{
				buffer = enumeration.nextRecord();
				
				descriptor = new Descriptor();
				count = descriptor.read(buffer, 0, true);

				if (count == size)
				{
					descriptors.addElement(descriptor);
				}
				else
				{                                                      
                                    logger.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors(): wrong descriptor skipped\r\n");
				}
			}
			
			store.closeRecordStore();
			store = null;
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "LoadDescriptors() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			descriptors = null;
		}		
		
		return descriptors;
	}
	
	public synchronized Vector loadAccountDescriptors()
	{	
		return loadDescriptors("AccDescrs");
	}
	
	public synchronized Vector loadFolderDescriptors(long accountId)
	{
		return loadDescriptors("FDescrs_" + accountId);
	}
	
	public synchronized Vector loadItemDescriptors(long accountId)
	{
		return loadDescriptors("IDescrs_" + accountId);
	}
	
	/**
	 * Rewrites the store: delete it (only logged if absent), recreate it, then add one record per
	 * descriptor in Vector order. Each descriptor is written by measure into one reused buffer of
	 * Descriptor.getSize(true) bytes, and the whole buffer is stored, so every record has that
	 * length. Returns the number written, or -1 if any step fails.
	 */
	private int saveDescriptors(String index, Vector descriptors)
	{
		RecordStore store = null;
		byte[] buffer;
		Descriptor descriptor = null;
		int i, count, size;
		
		try
		{
			RecordStore.deleteRecordStore(index);
		}
		catch (Exception E)
		{
			logger.dispatch(EventDispatcher2.LEVEL_WARN, "SaveDescriptors() exception - probably no table yet\r\n");
			E.printStackTrace();
		}
				
		try
		{
			store = RecordStore.openRecordStore(index, true);
			count = 0;
			size = Descriptor.getSize(true);
			buffer = new byte[size];
			
			for (i = 0; i < descriptors.size(); i++)
			{
				descriptor = (Descriptor) descriptors.elementAt(i);
				count = descriptor.measure(buffer, 0, true);
				store.addRecord(buffer, 0, buffer.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "SaveDescriptors() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return -1;
		}
		
		return i;
	}
	
	public synchronized int saveAccountDescriptors(Vector descriptors)
	{
		return saveDescriptors("AccDescrs", descriptors);
	}
	
	public synchronized int saveFolderDescriptors(long accountId, Vector descriptors)
	{
		return saveDescriptors("FDescrs_" + accountId, descriptors);
	}
	
	public synchronized int saveItemDescriptors(long accountId, Vector descriptors)
	{
		return saveDescriptors("IDescrs_" + accountId, descriptors);
	}
	
	/**
	 * Payloads go to Items_ plus the account id, except descriptor type 9, which goes to the
	 * shared Accounts store. deleteItem, updateItem and getItem route the same way. The new record
	 * id is written into descriptor.localId and the same descriptor is returned, or null on
	 * failure.
	 */
	public synchronized Descriptor addItem(long accountId, Descriptor descriptor, Packet item)
	{
		RecordStore store = null;
		byte[] buffer = null;
		String index = "";
		
		try
		{
			index = "Items_" + accountId; 
			if (descriptor.type == 9) index = "Accounts";
 
			store = RecordStore.openRecordStore(index, true);

			buffer = new byte[item.getSize()];
			item.writeTo(buffer, 0);
			descriptor.localId = store.addRecord(buffer, 0, buffer.length );
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "AddItem() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return null;
		}
		
		return descriptor;
	}
	
	public synchronized Descriptor deleteItem(long accountId, Descriptor descriptor)
	{
		RecordStore store = null;
		String index;
		
		try
		{
			index = "Items_" + accountId;
			if (descriptor.type == 9) index = "Accounts";

			store = RecordStore.openRecordStore(index, true);
			// localId is narrowed to the int record id that RMS uses.
			store.deleteRecord((int) descriptor.localId);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "DeleteItem() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return null;
		}

		return descriptor;
	}

	/**
	 * Overwrites record localId in place with the item's fresh serialization. If that record does
	 * not exist, setRecord throws and null is returned.
	 */
	public synchronized Descriptor updateItem(long accountId, Descriptor descriptor, Packet item)
	{
		RecordStore store = null;
		byte[] buffer = null;
		String index = "";

		try
		{
			index = "Items_" + accountId; 
			if (descriptor.type == 9) index = "Accounts";
 
			store = RecordStore.openRecordStore(index, true);
			
			buffer = new byte[item.getSize()];
			item.writeTo(buffer, 0);
			store.setRecord((int) descriptor.localId, buffer, 0, buffer.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "UpdateItem() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return null;
		}

		return descriptor;
	}
	
	/**
	 * Lists the record ids of the account's Items_ store only, never Accounts. The array is sized
	 * from getNumRecords before enumerating, so an empty store gives an empty array. Ids come in
	 * enumeration order.
	 */
	public synchronized int[] getAllIds(long accountId)
	{
		RecordStore store = null;
		String index = "";				
		int[] ids = null;
		
		try
		{
			logger.dispatch(EventDispatcher2.LEVEL_WARN, "trying to get all ids...\r\n");
			
			index = "Items_" + accountId;
			store = RecordStore.openRecordStore(index, true);
			ids = new int[store.getNumRecords()];
						
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			int counter = 0;
			
			while (enumeration.hasNextElement())
				ids[counter++] = enumeration.nextRecordId();
			
			store.closeRecordStore();	
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "GetAllIds() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return null;
		}
		
		logger.dispatch(EventDispatcher2.LEVEL_WARN, "total " + ids.length + " ids...\r\n");
		
		return ids;
	}
	
	/**
	 * Builds a Packet of the descriptor's type and fills it from the stored record. The record and
	 * the Packet type must agree byte for byte: if readFrom consumes fewer bytes than the record
	 * holds, the packet is dropped. An empty record, an unsupported type or an exception also
	 * returns null.
	 */
	public synchronized Packet getItem(long accountId, Descriptor descriptor)
	{
		RecordStore store = null;
		String index = "";
		Packet packet = null;
		byte[] buffer = null;

		try
		{
			logger.dispatch(EventDispatcher2.LEVEL_WARN, "starting GetItem() for " + descriptor + "\r\n");

			index = "Items_" + accountId;
			if (descriptor.type == 9) index = "Accounts";

			store = RecordStore.openRecordStore(index, true);
			buffer = store.getRecord((int) descriptor.localId);

			if ((buffer != null) && (buffer.length > 0))
			{
				packet = Packet.create(descriptor.type);
				
				if (packet != null)
				{
					if (packet.readFrom(buffer, buffer.length, 0) < buffer.length)
					{
						logger.dispatch(EventDispatcher2.LEVEL_INFO, "AssignItem() failed\r\n");
						packet = null;
					}

					System.gc();
				}
				else
				{
					logger.dispatch(EventDispatcher2.LEVEL_INFO, "Unsupported item type\r\n");
				}
			}
			else
			{
				logger.dispatch(EventDispatcher2.LEVEL_INFO, "Item not found\r\n");
			}

			store.closeRecordStore();
			logger.dispatch(EventDispatcher2.LEVEL_WARN, "GetItem() finished\r\n");
			return packet;
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "GetItem() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			logger.dispatch(EventDispatcher2.LEVEL_WARN, "GetItem() failed\r\n");
		}
			
		return null;
	}
	
	/**
	 * Decodes five 8-byte longs at offsets 0, 8, 16, 24 and 32 from the first record. Returns null
	 * if the store is empty or on any error.
	 */
	public synchronized Permission getStats(long accountId)
	{
		RecordStore store = null;
		Permission stats = null;
		String index = null;
		byte[] buffer;
		RecordEnumeration enumeration;
		
		try
		{
			index = "Stats_" + accountId;
			store = RecordStore.openRecordStore(index, true);
			enumeration = store.enumerateRecords(null, null, false);
			buffer = null;
			stats = null;
		
			if (enumeration.hasNextElement())
			{
				buffer = enumeration.nextRecord();
				stats = new Permission();

				stats.syncStart = ByteUtils.readLong(buffer, 0);
				stats.syncEnd = ByteUtils.readLong(buffer, 8);
				stats.revision = ByteUtils.readLong(buffer, 16);
				stats.bytesSent = ByteUtils.readLong(buffer, 24);
				stats.bytesReceived = ByteUtils.readLong(buffer, 32);
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "GetStats() exception\r\n");
			closeStore(store);
			e.printStackTrace();
			return null;
		}
		
		return stats;
	}
	
	/**
	 * Uses the same 40-byte layout as getStats: five longs of 8 bytes each, in one record, after
	 * the old store is deleted. Returns -1 on every path.
	 */
	public synchronized int saveStats(Permission stats, long accountId)
	{
		RecordStore store = null;
		byte[] buffer;
		
		try
		{
			try
			{
				RecordStore.deleteRecordStore("Stats_" + accountId);
			}
			catch (Exception E)
			{
				logger.dispatch(EventDispatcher2.LEVEL_INFO, "SaveStats() exception (0)\r\n");
				E.printStackTrace();
			}

			store = RecordStore.openRecordStore("Stats_" + accountId, true);
			buffer = new byte[40];
			
			ByteUtils.writeLong(buffer, stats.syncStart, 0);
			ByteUtils.writeLong(buffer, stats.syncEnd, 8);
			ByteUtils.writeLong(buffer, stats.revision, 16);
			ByteUtils.writeLong(buffer, stats.bytesSent, 24);
			ByteUtils.writeLong(buffer, stats.bytesReceived, 32);
			
			store.addRecord(buffer, 0, buffer.length);
			store.closeRecordStore();
		}
		catch (Exception E)
		{
			logger.dispatch(EventDispatcher2.LEVEL_INFO, "SaveStats() exception (1)\r\n");
			closeStore(store);
			E.printStackTrace();
		}
		
		return -1;
	}
}
