package unnamed;

import com.emoze.util.ByteUtils;

import java.util.Date;
import java.util.Vector;

/**
	* A synchronization controller.
	* Communicates with the server side and controls all operations on the
	* local item store. <br><br>
	* Will start a new instance as a thread upon creation. Input of changes
	* is done by putting command Items into a queue and signalling the instance,
	* putting into queue means that the engine will send <b>all</b> items in
	* the queue during the next cycle. Basic operation is handled as following:
	* <ol>
	* <li>wake up on signal or timeout
	* <li>send pending command items to server (put by queueCommand)
	* <li>open connection to server and send all ChangeNodes in the queue as well
	* as any new information available
	* <li>go back to sleep
	* </ol>
	*/
public final class SyncController implements Runnable {

	private Object monitor;

	private Object notifier;

	private boolean wakeupPending;

	private long lastCleanupTime;

	private long outboxId;

	private long sentId;

	private long draftId;

	private long inboxId;

	/**
	 * The client's items permission state.
	 */
	Permission syncState;

	/**
	 * An event dispatcher for operational messages (a.k.a. logging).
	 */
	EventDispatcher2 log;

	/**
	 * An event dispatcher for reporting sync events to the interested party (the client).
	 */
	private MailEngine reporter;

	/**
	 * Descriptor of the account having this controller.
	 */
	Descriptor account;

	/**
	 * Current synchronization settings.
	 */
	private AccountSettings settings;

	/**
	 * A list of pending ChangeNode objects as command items.
	 */
	private Vector pendingCommands;

	/**
	 * A client side session with the server.
	 */
	NetworkClient session;

	/**
	 * The account's item store.
	 */
	FolderContents itemStore;

	/**
	 * The controller thread.
	 */
	Thread thread;

	/**
	 * The controller's run state. The main loop exits when it is false.
	 */
	boolean running;

	/**
	 * Time to wait between cycles, in milliseconds.
	 */
	private int sleepMillis;

	/**
	 * Set internally by sync operations to indicate whether the
	 * main loop is in its steady state (all pending messages have
	 * been synced with the server).
	 */
	private boolean steadyState;

	/**
	 * Receive buffer for <b>one</b> incoming message body.
	 */
	private byte[] downloadBuffer;
	private boolean getPending;
	private int downloadOffset;
	private long errorBackoffStart;
	private int errorCount;
	private String lastError;

	/**
	 * Create a new Controller. Upon construction will try to start
	 * a new thread and return immediately.
	 * Synchronization intervals will be specified through the AccountSettings
	 * object passed as parameter.
	 * @param pLogger the event dispatcher for log messages
	 * @param p_reporter the reporter of sync events
	 * @param p_account the descriptor of the account owning this object
	 * @param p_dbstorage not used
	 * @param p_settings current account settings
	 */
	public SyncController(EventDispatcher2 pLogger, MailEngine p_reporter, Descriptor p_account, String p_dbstorage, AccountSettings p_settings) {

		monitor = new Object();
		notifier = new Object();
		log = pLogger;
		reporter = p_reporter;
		account = p_account;
		settings = p_settings;

		session = new NetworkClient(settings, log, this);

		// initialize internal property store
		itemStore = new FolderContents(account.localId, log);

		// clear pending command item list
		pendingCommands = new Vector();

		// start looping main loop
		running = true;
		sleepMillis = 5000;

		thread = new Thread(this);

		steadyState = false;
		wakeupPending = false;
		getPending = false;
		downloadOffset = 0;
		lastCleanupTime = 0;

		syncState = itemStore.getStats();
		if (syncState == null) {
			syncState = new Permission();
			itemStore.applyPermissions(syncState);
		}

		outboxId = 0xFFFFFFFFL;
		sentId = 0xFFFFFFFFL;
		draftId = 0xFFFFFFFFL;
		inboxId = 0xFFFFFFFFL;

		resetErrorState();
		thread.start();
	}

	/**
	 * Remove items beyond each folder's count or age limit from local storage,
	 * both the items and their descriptors. Runs at most once per configured interval.
	 */
	private void cleanupOldItems() {

		if (settings.checkIntervalMinutes <= 0) return;

		Date now = new Date();
		long timeNow = now.getTime();

		if (timeNow - lastCleanupTime <=
			settings.checkIntervalMinutes * 60 * 1000) return;

		log.dispatch(EventDispatcher2.LEVEL_WARN, "starting cleanup...\n");

		// do only once a synch interval
		lastCleanupTime = timeNow;

		int f, i;
		Descriptor reportAny = null;
		for (f = 0; f < this.itemStore.folders.size(); f++) {

			ItemStore item_store = reporter.openItemStore(account.localId, log);

			Descriptor folder = (Descriptor) itemStore.folders.elementAt(f);
			ContactItem2 store_node = (ContactItem2) item_store.getItem(folder);
			if (store_node == null)
					continue;
			int maxCount = settings.schedules[store_node.recordId].pageSize;
			int retentionDays = settings.schedules[store_node.recordId].permissions;

			Vector items = item_store.listItems(folder);
			if (items == null) continue;
			for (i = 0; i < items.size(); i++) {
				Descriptor item = (Descriptor) items.elementAt(i);

				//check keep by count and days
				if (i >= maxCount || (item.timestamp != 0 && retentionDays > 0 &&
					item.timestamp + (long) retentionDays * 24L * 60L * 60L * 1000L <
					timeNow)) {
					item_store.removeItem(item);

					if (reportAny == null) {
						item.state = 3;
						reportAny = item.copy();
					}

					itemStore.removeDescriptor(item);
				}
			}
		}
		if (reportAny != null) {
			reporter.report(reportAny, account, 12, 0, "");
			itemStore.save();
		}
	}

	/**
	 * Wakes up the main loop of this instance to send the commands
	 * in our pending list without waiting for the next refresh cycle. The
	 * signal will be delivered asynchronously.
	 */
	final void signalWakeup() {
		log.dispatch(EventDispatcher2.LEVEL_WARN, "notification signal\n");
		sleepMillis = 0;
		synchronized (monitor) {
			wakeupPending = true;
			monitor.notify();
		}
	}

	/**
	 * Main loop. Will execute while the controller is running.
	 * On every cycle will try to connect to the server and exchange information
	 * using the client side of the protocol. On any errors during
	 * this process it will pause for a specified time and retry operations.
	 */
	public final void run() {
		byte[] sRows, sAcks, sBuf;

		byte[] sDBID;

		if ((itemStore.attachments == null || itemStore.folders == null) && (itemStore.loadDescriptors() == -1)) {
			reporter.report(account, null, -1, -1, "");
			return;
		}

		System.out.println("before run loop of run() at engine...");

		boolean reportedIdle = false;
		while (running == true) {
			try {
				if (settings.protocol != 0) {
					if (checkErrorBackoff() == true)
							continue;
					reportedIdle = false;

					int ptr;
					synchronized (pendingCommands) {
					for (ptr = 0; ptr < pendingCommands.size(); ptr++) {
						boolean found = false;
						Descriptor pendingItem = (Descriptor) pendingCommands.elementAt(ptr);

						for (int j = 0; j < itemStore.attachments.size(); j++) {
							Descriptor existingItem = (Descriptor) itemStore.attachments.elementAt(j);
							if (pendingItem.localId == existingItem.localId &&
								pendingItem.parentId == existingItem.parentId &&
								pendingItem.type == existingItem.type) {
								existingItem.state = pendingItem.state;
								existingItem.flags = pendingItem.flags;
								found = true;
								break;
							}
						}
						// a change (update, delete) of an item no longer stored goes with it
						if (!found && pendingItem.state != 2 && pendingItem.state != 3) {
							if (pendingItem.type != 6) {
								pendingItem.state = 1;
							}
							itemStore.attachments.addElement(pendingItem);
						}
						itemStore.save();
					}
					pendingCommands.removeAllElements();
					}

					if (outboxId == 0xFFFFFFFFL || sentId == 0xFFFFFFFFL || draftId == 0xFFFFFFFFL || inboxId == 0xFFFFFFFFL) {
						for (ptr = 0; ptr < this.itemStore.folders.size(); ptr++) {

							ItemStore item_store = reporter.openItemStore(account.localId, log);

							Descriptor folder = (Descriptor) itemStore.folders.elementAt(ptr);
							ContactItem2 store_node = (ContactItem2) item_store.getItem(folder);
							if (store_node == null)
									continue;
							if (store_node.recordId == 1) {
								inboxId = folder.localId;
							} else if (store_node.recordId == 2) {
								outboxId = folder.localId;
							} else if (store_node.recordId == 4) {
								draftId = folder.localId;
							} else if (store_node.recordId == 3) {
								sentId = folder.localId;
							}

						}
					}

					sDBID = buildRequest(null);// as it is server init command
					if (sDBID != null) {
						sRows = session.sendMessage(sDBID);

						while (running == true) {
							if (sRows != null) {
								// report network transmissions
								reporter.report(account, null, 1, 0, "");
								reporter.report(account, null, 4, 0, "");
								synchronized (syncState) {
									Date date = new Date();
									syncState.syncStart = date.getTime();
									syncState.syncEnd = syncState.syncStart;
									itemStore.applyPermissions(syncState);
								}
								reporter.report(account, null, 8, 0, "");
								sAcks = handleServerResponse(sRows);
								if  (sAcks != null) {
									sBuf = buildRequest(sAcks);// acknowledge from server
									// append pending acks
									sRows = session.sendMessage(sBuf);
									if (sRows == null) {
										lastError = "Network error sAcks is null";
									}
								} else {
									//cancel sync:
									sRows = null;
									sleepMillis = 5000;
								}
							} else {
								sRows = null;
								break;
							}
							// leave the exchange loop once the steady state is reached
							if (steadyState == true) {
								log.dispatch(EventDispatcher2.LEVEL_WARN, "steady state, going to sleep...\n");
								reporter.report(account, null, 9, 0, "");
								sleepMillis = 60000;
								steadyState = false;
								cleanupOldItems();
								break;
							}
						}

						if (session.state == 1)
						{
							sleepMillis = 60000;
							reporter.report(account, null, 5, 0, "");
						} else if (session.state == 5) {
							reporter.report(account, null, -1, -101, "");
							settings.protocol = 0;
						} else if (session.state != 0) {
							sleepMillis = 5000;
							lastError = "Network error last State != PEER_CONNECT";
						}
					} else
					{
						reporter.report(account, null, -1, -1, "");
						settings.protocol = 0;
					}
					itemStore.save();
					// allow GC to run
					System.gc();
				}// wait disabled
				else {
					sleepMillis = 60000;
					if (reportedIdle == false) {
						reportedIdle = true;
						// report listeners of idle state
						reporter.report(account, null, 2, 0, "");
					}
				}
				synchronized (monitor)// a wakeup signal skips the wait
				{
					if (wakeupPending == true) {
						wakeupPending = false;
						continue;
					}
				}

				log.dispatch(EventDispatcher2.LEVEL_WARN, "controller thread - before wait\n");
				synchronized (monitor) {
					if (!wakeupPending) monitor.wait(sleepMillis > 0 ? sleepMillis : 5000);
					wakeupPending = false;
				}
				log.dispatch(EventDispatcher2.LEVEL_WARN, "controller thread - wait ended\n");
			} catch (InterruptedException e) {
				log.dispatch(EventDispatcher2.LEVEL_WARN, "run() interrupt\n");
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				log.dispatch(EventDispatcher2.LEVEL_INFO, "run() exception - out of memory\n");
				reporter.report(account, null, -1, -1, "out of memory");
			} catch (Exception e) {
				log.dispatch(EventDispatcher2.LEVEL_INFO, "run() exception\n");
				reporter.report(account, null, -1, -1, "");
				e.printStackTrace();
			}
		}
		log.dispatch(EventDispatcher2.LEVEL_WARN, "thread ended\n");
		reporter.report(account, null, 11, 0, "");
	}

	/**
	 * Return a copy of a received item with its local and remote ids swapped
	 * and its parent id translated to the local one (0xFFFFFFFF if not found).
	 * @param rawItem the item as received from the server
	 */
	private Descriptor toLocalItem(Descriptor rawItem) {
		Descriptor copyItem;

		int p;
		copyItem = rawItem.copy();
		copyItem.localId = rawItem.remoteId;
		copyItem.remoteId = rawItem.localId;
		if (rawItem.type == 5) {
			copyItem.parentId = account.localId;
			return copyItem;
		} else if (rawItem.type == 9) {
			copyItem.parentId = 0xFFFFFFFFL;
		} else if (rawItem.type == 6) {
			for (p = 0; p < this.itemStore.attachments.size(); p++) {
				Descriptor ParentItem = (Descriptor) itemStore.attachments.elementAt(p);
				if (ParentItem.remoteId == rawItem.parentId) {
					copyItem.parentId = ParentItem.localId;
					return copyItem;
				}
			}
		} else {
			for (p = 0; p < this.itemStore.folders.size(); p++) {
				Descriptor ParentItem = (Descriptor) itemStore.folders.elementAt(p);

				if (ParentItem.remoteId == rawItem.parentId) {
					copyItem.parentId = ParentItem.localId;
					return copyItem;
				}
			}
		}
		copyItem.parentId = 0xFFFFFFFFL;
		return copyItem;
	}

	private byte[] buildUpdateReadAck(Descriptor rawItem, int code) {
		// build
		int len = 12 + Descriptor.getSize(false);
		byte[] cmd = new byte[len];
		int p = 0;

		ByteUtils.writeInt(cmd, len - 4, p);
		p += 4;
		// command
		ByteUtils.writeInt(cmd, 8, p);
		p += 4;
		// item
		p += rawItem.measure(cmd, p, false);
		p += ByteUtils.writeInt(cmd, code, p);

		log.dispatch(EventDispatcher2.LEVEL_WARN, "Sending UPDATE_READ ACK " + rawItem.toString() + " value " + code + "\r\n");
		return cmd;
	}

	private byte[] buildAddAck(Descriptor rawItem, int code) {
		// build
		int len = 16 + Descriptor.getSize(false);// status code followed by a zero int
		byte[] cmd = new byte[len];
		int p = 0;
		ByteUtils.writeInt(cmd, len - 4, p);
		p += 4;
		// command
		ByteUtils.writeInt(cmd, 5, p);
		p += 4;
		// item
		p += rawItem.measure(cmd, p, false);
		p += ByteUtils.writeInt(cmd, code, p);
		p += ByteUtils.writeInt(cmd, 0, p);

		log.dispatch(EventDispatcher2.LEVEL_WARN, "Sending ADD ACK " + rawItem.toString() + " value " + code + "\r\n");
		return cmd;
	}

	private byte[] buildDeleteAck(Descriptor rawItem, int code) {
		// build
		int len = 12 + Descriptor.getSize(false);
		byte[] cmd = new byte[len];
		int p = 0;
		ByteUtils.writeInt(cmd, len - 4, p);
		p += 4;
		// command
		ByteUtils.writeInt(cmd, 6, p);
		p += 4;
		// item
		p += rawItem.measure(cmd, p, false);
		p += ByteUtils.writeInt(cmd, code, p);
		log.dispatch(EventDispatcher2.LEVEL_WARN, "Sending DELETE ACK " + rawItem.toString() + " value " + code + "\r\n");

		return cmd;
	}

	private int handleAdd(ItemStore item_store, byte[] sBuffer, int ptrS, int len, Vector sAcks) {
		int p = ptrS;
		byte[] acks;
		int itemLen;
		Descriptor rawItem;
		rawItem = new Descriptor();
		// item
		itemLen = rawItem.read(sBuffer, ptrS, false);
		log.dispatch(EventDispatcher2.LEVEL_WARN, "Received ADD command " + rawItem.toString() + "\r\n");

		Descriptor item = toLocalItem(rawItem);
		if (item.parentId == 0xFFFFFFFFL) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Could not find parent, command ADD skipped... " + rawItem.toString() + "\r\n");
			ptrS += (len - 4);
			return ptrS - p;
		}
		Descriptor find_item = this.itemStore.findByRemoteId(item);
		if (find_item != null) {
			item.localId = find_item.localId;
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Item already exsists, command ADD skipped... " + rawItem.toString() + "\r\n");
			ptrS += (len - 4);
			acks = buildAddAck(item, 1000);
			sAcks.addElement(acks);
			return ptrS - p;
		}

		Packet action_node;
		// if we don't have an store item to store this node on discard
		if ((action_node = Packet.create(item.type)) == null) {
			item.localId = item.remoteId;
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Command ADD skipped -  item " + rawItem.toString() + "\r\n");
			ptrS += (len - 4);
			acks = buildAddAck(item, 1000);
			sAcks.addElement(acks);
			return ptrS - p;
		}
		// store item
		ptrS += itemLen;
		ptrS += action_node.readFrom(sBuffer, len - 4, ptrS);
		Descriptor stored = item_store.addItem(item, action_node);
		//If we have added a new account folder, then we need to add the draft and sent folders
		if (item.type == 5) {
			Descriptor dIn, dOut;
			dIn = item.copy();
			if (((ContactItem2) action_node).recordId == 1) {
				((ContactItem2) action_node).recordId = 4;
				dIn.remoteId = dIn.remoteId + 1;
				dIn.state = 0;
				dIn.timestamp = System.currentTimeMillis();
				((ContactItem2) action_node).name = "DRAFT";
				((ContactItem2) action_node).email = "Account\\DRAFT";
				((ContactItem2) action_node).status = 0;
				dOut = item_store.addItem(dIn, action_node);
				Descriptor draftFolder = dOut.copy();
				draftFolder.state = 0;
				this.itemStore.folders.addElement(draftFolder);
				((ContactItem2) action_node).recordId = 3;
				dIn.remoteId = dIn.remoteId + 1;
				dIn.state = 0;
				((ContactItem2) action_node).name = "SENT";
				((ContactItem2) action_node).email = "Account\\SENT";
				((ContactItem2) action_node).status = 0;
				dOut = item_store.addItem(dIn, action_node);
				Descriptor sentFolder = dOut.copy();
				sentFolder.state = 0;
				this.itemStore.folders.addElement(sentFolder);
			}
		}
		if (stored == null) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Command ADD failed\r\n");
			acks = buildAddAck(item, 1001);
			sAcks.addElement(acks);
			reporter.report(account, null, -1, -1, "");
			return ptrS - p;
		}
		Descriptor clonedItem = stored.copy();
		clonedItem.state = 0;

		// add to our temporary cache
		if (clonedItem.type == 5) {
			this.itemStore.folders.addElement(clonedItem);
		} else {
			if (clonedItem.type == 0 ||
				clonedItem.type == 7) {
				try {
					clonedItem.timestamp = MessageTimestamp.toMillis(((ServerMessage) action_node).dataBlock);
					synchronized (syncState) {
						syncState.revision++;
						itemStore.applyPermissions(syncState);
					}
				}
				catch (Exception e) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "setting date() exception\r\n");
					e.printStackTrace();
				}
			}
			this.itemStore.attachments.addElement(clonedItem);

		}
		itemStore.save();
		reporter.report(stored, account, 12, 0, "");
		// build
		acks = buildAddAck(stored, 1000);
		sAcks.addElement(acks);
		return ptrS - p;
	}

	private int handleAck(byte[] sBuffer, int ptrS, int len) {
		int p = ptrS;
		Descriptor item;
		int itemLen;
		int msgLen;
		item = new Descriptor();
		// item
		itemLen = item.read(sBuffer, ptrS, false);
		ptrS += itemLen;
		log.dispatch(EventDispatcher2.LEVEL_WARN, "Received ACK command " + item.toString() + "\r\n");
		if (item.type == 9) {
			int status = ByteUtils.readInt(sBuffer, ptrS);
			ptrS += 4;
			if (status != 1000) {
				msgLen = ByteUtils.readInt(sBuffer, ptrS);
				ptrS += 4;
				String errorMessage = "";// copy the description in case or failure

				if (msgLen > 0) errorMessage = ByteUtils.readChars(sBuffer, ptrS, msgLen);
				ptrS += msgLen;
				log.dispatch(EventDispatcher2.LEVEL_WARN, "negative ACK on account... " + item.toString() + "\r\n");
				reporter.report(account, null, -1, -13, errorMessage);
				settings.protocol = 0;
			}
			return ptrS - p;
		}
		Descriptor parent_item = toLocalItem(item);
		if (parent_item.parentId == 0xFFFFFFFFL) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Could not find parent, ACK skipped... " + item.toString() + "\r\n");
			ptrS = p + (len - 4);
			return ptrS - p;
		}
		int status = ByteUtils.readInt(sBuffer, ptrS);
		ptrS += 4;
		if (status != 1000) {
			msgLen = ByteUtils.readInt(sBuffer, ptrS);
			ptrS += 4;
			String errorMessage = "";

			if (msgLen > 0) errorMessage = ByteUtils.readChars(sBuffer, ptrS, msgLen);
			log.dispatch(EventDispatcher2.LEVEL_WARN, "negative ACK... " + item.toString() + "\r\n");
			ptrS = p + (len - 4);
			itemStore.removeDescriptor(parent_item);
			ItemStore item_store = reporter.openItemStore(account.localId, log);
			item_store.removeItem(parent_item);
			reporter.report(parent_item, account, -1, -1, errorMessage);
			return ptrS - p;
		}
		Descriptor old_item = this.itemStore.findByRemoteId(parent_item);//we get the old item
		if (old_item == null) {
			old_item = this.itemStore.findByLocalId(parent_item);
		}
		if (old_item == null) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Item does not exsists, ACK skipped... " + item.toString() + "\r\n");
			ptrS = p + (len - 4);
			return ptrS - p;
		}
		if (old_item.state == 3) {
			this.itemStore.removeDescriptor(old_item);// remove completely the item
		} else if (old_item.state == 1) {
			old_item.flags &= ~1;
			old_item.state = 0;
			old_item.remoteId = item.localId;//change the current ID

		} else if (old_item.state == 2) {
			old_item.flags &= ~1;
			old_item.state = 0;
		}
		return ptrS - p;
	}

	private int handleGetAck(ItemStore item_store, byte[] sBuffer, int ptrS, int len) {
		int p = ptrS;
		Descriptor item;
		int itemLen;
		item = new Descriptor();
		// item
		itemLen = item.read(sBuffer, ptrS, false);
		ptrS += itemLen;
		log.dispatch(EventDispatcher2.LEVEL_WARN, "Received GET ACK " + item + "\r\n");
		Descriptor item_parent = toLocalItem(item);
		if (item_parent.parentId == 0xFFFFFFFFL) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Could not find parent, GET ACK skipped... " + item.toString() + "\r\n");
			ptrS = p + (len - 4);
			return ptrS - p;
		}

		// data
		int index = ByteUtils.readInt(sBuffer, ptrS);
		ptrS += 4;
		int complete = ByteUtils.readInt(sBuffer, ptrS);
		ptrS += 4;

		int status = ByteUtils.readInt(sBuffer, ptrS);
		ptrS += 4;
		if (status != 1000) {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "Negative GET ACK\r\n");
			synchronized (notifier) {
				notifier.notify();
			}
		}
		ExtendedRecord chunk = new ExtendedRecord();
		ptrS += chunk.readFrom(sBuffer, len, ptrS);

		int i;
		Descriptor descriptor = new Descriptor();
		descriptor.localId = item_parent.parentId;
		descriptor.type = 0;
		// find the parent item
		Packet action_node;
		if ((action_node = item_store.getItem(descriptor)) != null) {
			ServerMessage message = (ServerMessage) action_node;
			for (i = 0; i < message.entries.length; i++) {
				if (message.entries[i].value == item_parent.remoteId) {
					if (downloadBuffer == null || downloadBuffer.length < message.entries[i].payloadLength)
							downloadBuffer = new byte[message.entries[i].payloadLength];
					if (message.entries[i].payloadLength < (index + chunk.payload.length)) {
						byte[] aux = new byte[index + chunk.payload.length];
						System.arraycopy(downloadBuffer, 0, aux, 0, message.entries[i].payloadLength);
						downloadBuffer = aux;
					}
					System.arraycopy(chunk.payload, 0, downloadBuffer, index, chunk.payload.length);
					int percent = ((index + chunk.payload.length) * 100) / (message.entries[i].payloadLength > 0 ? message.entries[i].payloadLength : 1);
					if (percent > 99)
						percent = 99;
					if (complete != 0) {
						itemStore.removeDescriptor(item_parent);
						percent = 100;
						message.entries[i].payload = downloadBuffer;
						downloadBuffer = null;
						downloadOffset = 0;
						synchronized (notifier) {
							log.dispatch(EventDispatcher2.LEVEL_WARN, "download finished\r\n");
							notifier.notify();
						}
					} else
							downloadOffset = index + chunk.payload.length;
					reporter.report(item_parent, account, 10, percent, "");
				}
			}
		} else {
			log.dispatch(EventDispatcher2.LEVEL_WARN, "mail not found\r\n");
		}
		return ptrS - p;
	}

	/**
	 * Take a raw server message serialized and interpret it as ChangeNode instances.
	 * The method will build a result buffer containing all the commands
	 * as acknowledges or their ADD updates back to the server.
	 * @param sBuffer the server buffer to be read
	 */
	private byte[] handleServerResponse(byte[] sBuffer) {
		int ptrS = 0;
		int len;
		int command;

		Vector sAcks = new Vector();
		ItemStore item_store = reporter.openItemStore(account.localId, log);

		while ((len = ByteUtils.readInt(sBuffer, ptrS)) != 0) {
			ptrS += 4;
			command = ByteUtils.readInt(sBuffer, ptrS);
			ptrS += 4;
			byte[] acks = null;
			switch (command) {
			case 0: {
				if (handleAdd(item_store, sBuffer, ptrS, len, sAcks) != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_ADD\r\n");
				}
				ptrS += len - 4;
				break;
			}

			case 1: {
				Descriptor item;
				int itemLen;
				int consumed;
				item = new Descriptor();
				// item
				itemLen = item.read(sBuffer, ptrS, false);
				log.dispatch(EventDispatcher2.LEVEL_WARN, "Received DELETE command " + item.toString() + "\r\n");

				Descriptor item_parent = toLocalItem(item);//This is the node that we want to delete
				if (item_parent.parentId == 0xFFFFFFFFL) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "Could not find parent, DELETE skipped... " + item.toString() + "\r\n");
					acks = buildDeleteAck(item_parent, 1000);
					sAcks.addElement(acks);
					consumed = len - 4;
				} else {
					//If current delete is for an item which is in outbox then we need to move the item to the Sent folder
					System.out.println("ACME found Email delete from OUTBOX //////////////////////// " + item_parent.parentId);
					if (item_parent.parentId == outboxId) {
						System.out.println("ACME found Email delete from OUTBOX ////////////////////////");
						Descriptor destinationItem = item_parent.copy();
						destinationItem.parentId = sentId;

						Packet modifiedItem;
						if ((modifiedItem = item_store.getItem(item_parent)) != null) {
							destinationItem.state = 6;
							destinationItem = item_store.addItem(destinationItem, modifiedItem);
							destinationItem.timestamp = (new Date()).getTime();
							this.itemStore.attachments.addElement(destinationItem);
							this.itemStore.save();
						}
					}
					Descriptor old_item = itemStore.findByRemoteId(item_parent);
					if (old_item == null) {
						log.dispatch(EventDispatcher2.LEVEL_WARN, "Item does not exsists, DELETE skipped... " +
							item.toString() + "\r\n");
						consumed = len - 4;
						acks = buildDeleteAck(item_parent, 1000);
					} else {
						consumed = itemLen;
						if (item_store.removeItem(item_parent) != null) {
							reporter.report(item_parent, account, 12, 0, "");
							acks = buildDeleteAck(item_parent, 1000);
							itemStore.removeDescriptor(item_parent);
							itemStore.save();
						} else
						{
							acks = buildDeleteAck(item_parent, 1001);
						}
					}
					sAcks.addElement(acks);
				}
				if (consumed != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_DELETE\r\n");
				}
				ptrS += len - 4;
				break;
			}

			case 3: {
				Descriptor item;
				int itemLen;
				int consumed;
				item = new Descriptor();
				// item
				itemLen = item.read(sBuffer, ptrS, false);
				log.dispatch(EventDispatcher2.LEVEL_WARN, "Received UPDATE_READ command " + item.toString() + "\r\n");
				Descriptor lastBody = toLocalItem(item);
				if (lastBody.parentId == 0xFFFFFFFFL) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "Could not find parent, UPDATE READ skipped... " + item.toString() + "\r\n");
					acks = buildUpdateReadAck(lastBody, 1001);
					sAcks.addElement(acks);
					consumed = len - 4;
				} else {
					Descriptor old_item = this.itemStore.findByRemoteId(lastBody);
					if (old_item == null) {
						log.dispatch(EventDispatcher2.LEVEL_WARN, "Item does not exsists, UPDATE_READ skipped... " + item.toString() + "\r\n");
						acks = buildUpdateReadAck(lastBody, 1001);
						sAcks.addElement(acks);
						consumed = len - 4;
					} else {
						consumed = itemLen;//the item
						old_item.flags = lastBody.flags;
						ServerMessage message;
						if ((message = (ServerMessage) item_store.getItem(lastBody)) != null) {
							message.revision = lastBody.flags;
							item_store.updateItem(lastBody, message);
							reporter.report(lastBody, account, 12, 0, "");
							acks = buildUpdateReadAck(lastBody, 1000);
						} else {
							acks = buildUpdateReadAck(lastBody, 1001);
							itemStore.removeDescriptor(lastBody);
						}
						itemStore.save();
						sAcks.addElement(acks);
					}
				}
				if (consumed != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_UPDATE_READ \r\n");
				}
				ptrS += len - 4;
				break;
			}

			case 6: {
				log.dispatch(EventDispatcher2.LEVEL_WARN, "Received DELETE ACK\r\n");
				if (handleAck(sBuffer, ptrS, len) != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_DELETE_ACK\r\n");
				}
				ptrS += len - 4;
				break;
			}
			case 5: {
				log.dispatch(EventDispatcher2.LEVEL_WARN, "Received ADD ACK\r\n");
				if (handleAck(sBuffer, ptrS, len) != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_ADD_ACK\r\n");
				}
				ptrS += len - 4;
				break;
			}
			case 8: {
				log.dispatch(EventDispatcher2.LEVEL_WARN, "Received ADD ACK\r\n");
				if (handleAck(sBuffer, ptrS, len) != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_UPDATE_READ_ACK\r\n");
				}
				ptrS += len - 4;
				break;
			}
			case 9: {
				if (handleGetAck(item_store, sBuffer, ptrS, len) != len - 4) {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "warning: bad serialization FOLDER_TREE_COMMAND_GET_ACK\r\n");
				}
				ptrS += len - 4;
				break;
			}

			case 15: {
				log.dispatch(EventDispatcher2.LEVEL_WARN, "command " + command + " received, server finished FOLDER_TREE_COMMAND_INIT_CRC\r\n");
				// a pending download keeps the loop from going to sleep
				if (!getPending) {
					steadyState = true;
				}
				ptrS += len - 4;
				break;
			}

			case 14: {

				int status = ByteUtils.readInt(sBuffer, ptrS);
				ptrS += len - 4;
				if (status != 1000) {
					this.itemStore.discard();
					this.itemStore.loadDescriptors();
					reporter.report(account, null, 13, 0, "");
					log.dispatch(EventDispatcher2.LEVEL_WARN, "DBID not accepted, removing databases...\r\n");
				} else {
					log.dispatch(EventDispatcher2.LEVEL_WARN, "DBID accepted...\r\n");
				}
				break;
			}

			default:
				log.dispatch(EventDispatcher2.LEVEL_WARN, "command " + command + " is not supported, skipping\r\n");
				ptrS += len - 4;
				break;
			}// switch

			// stop at the end of the buffer
			if (ptrS >= sBuffer.length)
					break;
		}
		getPending = false;

		if (sAcks.size() > 0) {
			return joinBuffers(sAcks);
		}
		return null;
	}

	private static byte[] joinBuffers(Vector sAcks) {
		int i;
		int p;
		int sAcksLen = 0;
		for (i = 0; i < sAcks.size(); i++) {
			sAcksLen += ((byte[]) sAcks.elementAt(i)).length;
		}
		byte[] nSAcks = new byte[sAcksLen];
		p = 0;

		for (i = 0; i < sAcks.size(); i++) {
			byte[] buf = (byte[]) sAcks.elementAt(i);
			System.arraycopy(buf, 0, nSAcks, p, buf.length);
			p += buf.length;
		}
		return nSAcks;
	}

	/**
	 * Build a client side serialization of the pending
	 * commands. The result will be stored into a byte[].
	 *
	 * @param acks buffer containing acknowledges for current session
	 * @return a byte buffer containing the full pending command stream serialized
	 */
	private byte[] buildRequest(byte[] acks) {
		int ptrS;
		int len;
		// start with the stub which contains all stats
		DbIdRecord stub = itemStore.getProperties();

		// Step 0: INIT_DBID
		int dbid = stub.timestamp;
		Descriptor item = new Descriptor();
		item.type = 9;
		item.state = 1;
		item.localId = account.localId;
		Vector sAcks = new Vector();
		len = 8 + Descriptor.getSize(false) + settings.getSize();
		byte[] sDBID;
		sDBID = new byte[len + 9 + 4];

		// write length and command
		final int COMMAND_ADD = 0x0;
		ptrS = 0;
		ByteUtils.writeInt(sDBID, len - 4, ptrS);
		ptrS += 4;
		ByteUtils.writeInt(sDBID, COMMAND_ADD, ptrS);
		ptrS += 4;
		ptrS += item.measure(sDBID, ptrS, false);
		ptrS += settings.writeTo(sDBID, ptrS);
		// second command: length 9, command 13, database id and new flag
		ptrS += ByteUtils.writeInt(sDBID, 9, ptrS);
		ptrS += ByteUtils.writeInt(sDBID, 13, ptrS);
		ptrS += ByteUtils.writeInt(sDBID, dbid, ptrS);
		sDBID[ptrS++] = (stub.isNew ? (byte) 1 : (byte) 0);
		if (ptrS != len + 13) {
			log.dispatch(EventDispatcher2.LEVEL_INFO, "serialize error\r\n");
		}
		sAcks.addElement(sDBID);

		if (acks == null) {
			Packet action_node;
			ItemStore item_store = reporter.openItemStore(account.localId, log);
			byte[] buff;
			int size;
			for (int pos = 0; pos < this.itemStore.attachments.size(); pos++) {
				Descriptor attachment = (Descriptor) itemStore.attachments.elementAt(pos);
				try {
					if (attachment.state == 3) {
						if (settings.schedules[1].sharing != 0) {
							size = 8 + Descriptor.getSize(false);
							buff = new byte[size];
							ptrS = 0;
							ByteUtils.writeInt(buff, size - 4, ptrS);
							ptrS += 4;
							ByteUtils.writeInt(buff, 1, ptrS);
							ptrS += 4;
							ptrS += attachment.measure(buff, ptrS, false);
							log.dispatch(EventDispatcher2.LEVEL_WARN, "Send DELETE command " + attachment.toString() + "\r\n");
							sAcks.addElement(buff);
						} else {
							itemStore.attachments.removeElementAt(pos--);
							log.dispatch(EventDispatcher2.LEVEL_WARN, "DELETE command " + attachment.toString() + " skipped...\r\n");
						}
					} else if (attachment.state == 1 ||
							attachment.state == 2) {
						if ((action_node = item_store.getItem(attachment)) == null) {
							log.dispatch(EventDispatcher2.LEVEL_INFO, "GetItem failure\r\n");
							reporter.report(account, null, -1, -1, "");
							continue;
						}
						size = 8 + Descriptor.getSize(false) + action_node.getSize();
						byte[] actionNode = new byte[size];
						ByteUtils.writeInt(actionNode, size - 4, 0);

						boolean addRequest = (attachment.state == 1);
						if (addRequest == false) {
							attachment.flags &= ~1;
						} else {
							attachment.flags |= 1;
						}
						int cmd = (addRequest ? 0 : 3);
						log.dispatch(EventDispatcher2.LEVEL_WARN, "Send ADD or UPDATE READ command " + attachment.toString() + "\r\n");
						ByteUtils.writeInt(actionNode, cmd, 4);
						action_node.writeTo(actionNode, 8 + attachment.measure(actionNode, 8, false));
						sAcks.addElement(actionNode);
					} else if (attachment.state == 4 || attachment.state == 5) {
						// only one plain GET at a time
						if (attachment.state == 4 && getPending) {
							continue;
						}
						getPending = true;
						boolean extract = (attachment.state == 5);
						byte[] actionNode = new byte[20 + Descriptor.getSize(false)];

						if (extract == true) itemStore.removeDescriptor(attachment);
						ptrS = 0;
						ByteUtils.writeInt(actionNode, actionNode.length - 4, ptrS);
						ptrS += 4;
						ByteUtils.writeInt(actionNode, 4, ptrS);
						ptrS += 4;
						ptrS += attachment.measure(actionNode, ptrS, false);
						ptrS += ByteUtils.writeInt(actionNode, downloadOffset, ptrS);
						ptrS += ByteUtils.writeInt(actionNode, extract ? 1 : 0, ptrS);
						log.dispatch(EventDispatcher2.LEVEL_WARN, "Send GET command " + attachment.toString() + "\r\n");
						sAcks.addElement(actionNode);
					}
				}
				catch (Exception e) {
					reporter.report(attachment, account, -1, -1, "");
					if (attachment.state == 3) itemStore.attachments.removeElementAt(pos--);
					else
							attachment.state = 0;
				}
			}
		} else {
			sAcks.addElement(acks);
		}
		return joinBuffers(sAcks);
	}

	/**
	 * Put a change node into the pending command queue. The data
	 * will be sent during the next cycle over a valid connection.
	 * Do <b>not</b> modify the Item while this is being transmitted!
	 * @param item the local ChangeNode
	 */
	public final int queueCommand(Descriptor item) {
		if (item.state == 6) {
			itemStore.attachments.addElement(item);
			itemStore.save();
		}

		else
		{
			pendingCommands.addElement(item);
		}
		if (item.state == 5) {
			try {
				synchronized (notifier) {
					notifier.notify();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (item.state != 6)
				signalWakeup();
		return 0;
	}

	public final int changeSettings(Descriptor account) {
		final AccountStore store;
		AccountSettings settings;
		store = AccountStore.getInstance(log);
		settings = store.getAccount(account);
		if (settings != null) {
			this.settings = settings;
			signalWakeup();
			resetErrorState();
			return 0;
		}
		return -1;
	}

	private boolean checkErrorBackoff() {
		boolean suspend = false;
		if (errorBackoffStart != 0) {
			Date date = new Date();
			long diff = date.getTime();
			if ((errorBackoffStart + 10 * 60 * 1000) > diff) {
				suspend = true;
				try {
					Thread.sleep(1000);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				resetErrorState();
			}
		} else {
			if (lastError != "")
				{
					errorCount++;
					lastError = "";
				} else
					errorCount = 0;

			if (errorCount > 5) {
				reporter.report(account, null, -1, -5, "");
				errorBackoffStart = new Date().getTime();
			}
		}
		return suspend;
	}

	/** Counts bytes sent to the server into the sync statistics. */
	final void addBytesSent(int count) {
		Permission p = syncState;
		if (p != null) synchronized (p) {
			p.bytesSent += count;
		}
	}

	/** Counts bytes received from the server into the sync statistics. */
	final void addBytesReceived(int count) {
		Permission p = syncState;
		if (p != null) synchronized (p) {
			p.bytesReceived += count;
		}
	}

	private void resetErrorState() {
		errorBackoffStart = 0;
		errorCount = 0;
		lastError = "";
	}
}
