package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import com.emoze.util.AppConfig;

// this class used to check the availability of the services.
public final class UpdateChecker implements Runnable {

	private MainGui manager = null;

	/**
	 * Starts the check on its own thread, so the blocking HTTP request in run() does not hold up
	 * the caller.
	 */
	public UpdateChecker() {
		manager = MainGui.getInstance();

		Thread t = new Thread(this);
		t.start();
	}

	// check if it's a new day ?
	private static boolean isNewDay() {
		// Record 1 holds the day of month of the last reminder. Only the day of month is compared,
		// so the 5th of one month and the 5th of the next count as the same day. Returns true on
		// first use, on a changed day and after any store error. Today is stored before returning
		// true.
		try {
			RecordStore myRS = null;
			// open or create the record store
			myRS = RecordStore.openRecordStore("Update", true);
			// check number of entries saved into the databse
			if (myRS.getNumRecords() > 0) {
				ByteArrayInputStream bais = null;
				DataInputStream dis = null;

				// Record IDs start at 1, so the first record added is record 1.
				byte[] buf = myRS.getRecord(1);
				bais = new ByteArrayInputStream(buf);
				// read record day number
				dis = new DataInputStream(bais);
				int day = dis.readInt();
				// close data input stream
				dis.close();

				// get today's date
				Calendar today = Calendar.getInstance();
				today.setTime(new Date(System.currentTimeMillis()));

				// get day of the today
				int tdy = today.get(Calendar.DAY_OF_MONTH);

				// check if it's a new day or not ?
				if (tdy != day) {
					ByteArrayOutputStream baos;
					DataOutputStream dos;
					baos = new ByteArrayOutputStream();
					// declare data output stream
					dos = new DataOutputStream(baos);
					// write today's day to the data output stream
					dos.writeInt(tdy);
					// close data output stream
					dos.close();
					// get byte array
					buf = baos.toByteArray();
					// update the day record
					myRS.setRecord(1, buf, 0, buf.length);
				} else {
					// Closed here because this path returns before the shared close below.
					myRS.closeRecordStore();
					return false;
				}
			} else { // if there are no records at the record store, add the new
						// coming be first one
				// get today's date
				Calendar today = Calendar.getInstance();
				today.setTime(new Date(System.currentTimeMillis()));

				// get day of the today
				int tdy = today.get(Calendar.DAY_OF_MONTH);

				// add todays to the record store
				ByteArrayOutputStream baos;
				DataOutputStream dos;
				baos = new ByteArrayOutputStream();
				// declare data output stream
				dos = new DataOutputStream(baos);
				// write today's day to the data output stream
				dos.writeInt(tdy);
				// close data output stream
				dos.close();
				// get byte array
				byte[] buf = baos.toByteArray();
				// add the day record
				myRS.addRecord(buf, 0, buf.length);
			}

			// close record store
			myRS.closeRecordStore();

		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return true;
	}

	public final void run() {
		HttpConnection c = null;
		InputStream is = null;

		try {
			// ask the server which services are available
			String url = "http://reg.mailservice.example/GetAvailServices.jsp?version=" + AppConfig.version;
			c = (HttpConnection) Connector.open(url);

			// get response
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("Problem in HTTP connection");
				throw new IOException("HTTP " + rc);
			}

			// open stream
			is = c.openInputStream();

			// read the data itself from the stream
			byte data[] = null;
			// getLength() is -1 when the length is unknown. A length of 0 also falls through to
			// the read-to-end branch.
			int len = (int) c.getLength();

			if (len > 0) {
				int actual = 0;
				int bytesread = 0;
				data = new byte[len];

				while ((bytesread != len) && (actual != -1)) {
					actual = is.read(data, bytesread, len - bytesread);
					bytesread += actual;
				}
			} else {
				// no known length (e.g. chunked): read to the end
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1)
					baos.write(ch);
				data = baos.toByteArray();
			}

			String response = new String(data);
			// This must run before skipUpdate is cleared below, because applyUpdateInfo reads the
			// flag.
			applyUpdateInfo(response);

			if (AppCommands.skipUpdate)
				AppCommands.skipUpdate = false;
			else
				manager.showWizardStep1();

		} catch (ClassCastException e) {
			// Connector.open returned a non-HTTP connection. The finally block still closes it.
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (Exception e) {
			// Non-200 replies and parse errors in applyUpdateInfo also land here.
			MainGui.showError("The server is not reachable due to Network issues...", (byte) 1);
		} finally {
			if (is != null) try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (c != null) try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// parses the server's version, download location and service flags
	private void applyUpdateInfo(String response) {
		String newVersion = "";

		// ver
		String ver = "New Version=";
		int beginVer = response.indexOf(ver);
		{
			if (beginVer != -1) { // we found it
				// The value runs to the first comma in the whole reply, so no comma may come
				// before this key. "New Version=2.1," gives "2.1".
				newVersion = response.substring(beginVer + ver.length(), response.indexOf(","));
			}
		}

		/*location*/
		String loc = "LOCATION=";
		int beginLoc = response.indexOf(loc);
		{
			if (beginLoc != -1) { // we found it
				int offset = beginLoc + loc.length();
				// Runs up to the next newline after the key. Without one, indexOf is -1 and
				// substring throws.
				MainGui.downloadUrl = response.substring(offset, response.indexOf("\n", offset));

			}
		}

		// providers IDs
		// office mail,null,null,GMAIL,YAHOO,MSN,IMAPPOP,OWA,EE,PCC
		String[] serviceNames =
				{
						"office mail",
						"null",
						"null",
						"GMAIL",
						"YAHOO",
						"MSN",
						"IMAPPOP",
						"OWA",
						"EE",
						"PCC"
				};

		// read the availability flag of each service
		for (int i = 0; i < serviceNames.length; i++) {
			// Matches the first occurrence anywhere in the reply. Both "null" entries find the
			// same spot.
			int nameStart = response.indexOf(serviceNames[i]);

			if (nameStart != -1) {
				// get available flag
				int offset = response.indexOf("=", nameStart);
				// Only the single character after the next "=" is read, so "GMAIL=1" sets
				// flags[3]. A non-digit throws.
				int available = Integer.parseInt("" + response.charAt(offset + 1));

				// A 0 never clears a flag set earlier.
				if (available == 1)
					MailAccountManager.flags[i] = available;
			}
		}

		// without PCC, EE and OWA the office mail service is disabled
		if (MailAccountManager.flags[9] == 0
				&& MailAccountManager.flags[8] == 0
				&& MailAccountManager.flags[7] == 0)
			MailAccountManager.flags[0] = 0;

		//if this is a new version and one day past from the last update reminder
		if ((newVersion.length() > 0) && !(newVersion.equals(AppConfig.version))) {
			// isNewDay() runs first, so the stored day is updated even when skipUpdate alone would
			// show the dialog.
			if ((isNewDay() || AppCommands.skipUpdate) && Dialogs.show("New Version", "Version " + newVersion
					+ " is available. Download it now?", (byte) 0, new LabeledItem[] { AppCommands.no, AppCommands.download }) == AppCommands.download)
				MainGui.getInstance().onEvent(new EngineEvent(AppCommands.download));
		} else if (AppCommands.skipUpdate) {
			// the same version, then remain in the account manager, skip update
			MainGui.showError("Latest Version is already Installed!", (byte) 3);
		}
	}
}
