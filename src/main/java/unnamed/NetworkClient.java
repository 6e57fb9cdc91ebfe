/*
 * Talks HTTP to the sync server for one account: the static register call creates credentials, and
 * sendMessage turns a payload into one POST and returns the decoded reply. sendMessage compresses
 * the payload and builds a clear authentication part (encoded account name, a time-based salt, and
 * a digest of the name, salt and encoded password). After that comes a frame header, then a block
 * holding the size and the compressed data, encrypted with the password. The reply goes through
 * readResponse, which sorts the frame by type and sets the public state code; for data frames,
 * parseData checks the version, stores a server-given address, decrypts and inflates. The
 * destination addresses are static, so every instance shares whatever the last reply stored for
 * each account type.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.emoze.util.AppConfig;
import com.emoze.util.Base64;
import com.emoze.util.BlockCipherHelper;
import com.emoze.util.ByteUtils;
import com.emoze.util.DigestHelper;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.ThreadedSeedGenerator;

public final class NetworkClient {
	/**
	 * Public and mutable; sendMessage opens this URL on every call.
	 */
	public static String serverUrl = AppConfig.serverUrl;
	private AccountSettings settings;
	private EventDispatcher2 log;
	private HttpConnection connection;
	private SyncController traffic;
	/**
	 * Refilled from the clock on each send, so every request carries its own salt and digest.
	 */
	private byte[] localSalt;
	private BlockCipherHelper cipher;
	private DigestHelper digest;
	private byte[] digestOut;
	/**
	 * Holds the clear first part of the request while it is built; because it is reused across
	 * sends, sendMessage is synchronized.
	 */
	private byte[] buffer;
	/**
	 * Receives up to eight header bytes of each reply.
	 */
	private byte[] header;

	/**
	 * Result code set by sendMessage, readResponse and parseData. 0 means data or PEER_CONNECTED
	 * was received, 1 is the initial value and PEER_DISCONNECTED, 2 an authentication error, 3 a
	 * remote error, 4 a transport or format failure, and 5 a protocol version mismatch.
	 */
	public byte state = 1;

	/**
	 * Destination per account type (2, 3, 6, all others); seeded from AppConfig in the static
	 * block and overwritten by parseData.
	 */
	private static String addressType2;
	private static String addressType3;
	private static String addressType6;
	private static String addressDefault;
	private static String registerUrl;

	/**
	 * Makes up to five attempts, each with a fresh clock-based account name and random password.
	 * It returns 0 and writes both into accountSettings once the reply contains the success
	 * phrase. It returns -1 if all attempts fail, if the connection is null, or on any exception,
	 * which ends the retries at once.
	 */
	public static synchronized int register(AccountSettings accountSettings) {
		String strResponse;
		String accountName;
		String password;
		long nData;
		byte[] btData;
		String strData;
		HttpConnection hcHttpConnection;
		InputStream isHttps;
		try {
			for (int retryCount = 0; retryCount < 5; retryCount++) {
				// account name: "J2ME" followed by 14 letters taken from the clock
				nData = System.currentTimeMillis();
				strData = "";
				for (int cCount = 0; cCount < 14; cCount++) {
					// Each letter is 'A' plus the current last decimal digit, so A to J; nData is
					// then shifted right by the loop index, so the shift amounts grow 0, 0, 1, 3,
					// 6 and so on.
					strData = strData + (char) (65L + nData % 10L);
					nData >>= cCount;
				}

				accountName = "J2ME" + strData;

				// password: 6 letters taken from the digits of a random number
				DigestRandomGenerator random = new DigestRandomGenerator(new SHA1Digest());
				random.addSeedMaterial(new ThreadedSeedGenerator().generateSeed(20, true));
				btData = new byte[8];
				random.nextBytes(btData);
				// Clearing the sign bit keeps nData non-negative, so every % 10 is 0 to 9 and the
				// letters stay in 'j' to 's'.
				nData = ByteUtils.readLong(btData, 0) & Long.MAX_VALUE;
				strData = "";
				for (int cCount = 0; cCount < 6; cCount++) {
					strData = strData + (char) (106L + nData % 10L);
					nData /= 10L;
				}
				password = strData;

				// Name and password travel Base64-encoded as query parameters of a GET.
				strResponse = registerUrl;
				strResponse = strResponse + "?user=";
				byte[] sTemp = accountName.getBytes();
				sTemp = Base64.encode(sTemp);
				strResponse = strResponse + new String(sTemp);
				strResponse = strResponse + "&pass=";
				sTemp = password.getBytes();
				sTemp = Base64.encode(sTemp);
				strResponse = strResponse + new String(sTemp);
				strResponse = strResponse + "&email=";
				strResponse = strResponse + "junk@mailbox.example";

				hcHttpConnection = (HttpConnection) Connector.open(strResponse,
						Connector.READ_WRITE, true);
				if (hcHttpConnection == null) {
					return -1;
				}
				hcHttpConnection.setRequestMethod("GET");
				hcHttpConnection.setRequestProperty("Connection", "close");
				
				isHttps = hcHttpConnection.openInputStream();
				btData = new byte[200];

				// Only one read of at most 200 bytes is made, so the success phrase must arrive
				// within it.
				isHttps.read(btData);
				isHttps.close();
				hcHttpConnection.close();

				strResponse = new String(btData);

				// The match is on this exact text, spelling included.
				if (strResponse.indexOf("User Was Successfully Registerd") >= 0) {
					accountSettings.accountName = accountName;
					accountSettings.password = password;
					return 0;// Registered Successfully
				}
			}
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Allocates the working arrays that every send reuses.
	 */
	public NetworkClient(AccountSettings settings, EventDispatcher2 log,
			SyncController traffic) {
		this.settings = settings;
		this.log = log;
		this.connection = null;
		this.traffic = traffic;
		this.localSalt = new byte[16];
		this.cipher = new BlockCipherHelper();
		this.digest = new DigestHelper();
		this.digestOut = new byte[16];
		this.buffer = new byte[1024];
		this.header = new byte[8];
	}

	/**
	 * Does nothing when no request is open; a failing close is only logged.
	 */
	public final void disconnect() {
		try {
			if (connection == null)
				return;

			connection.close();
			connection = null;

		} catch (java.lang.Exception e) {
			log.dispatch(EventDispatcher2.LEVEL_INFO,
					"ForceDisconnect exception\r\n");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the decoded reply, or null on a non-OK status, a transport error or a non-data
	 * frame; failures are also recorded in state.
	 */
	public final synchronized byte[] sendMessage(byte[] data) {
		byte[] dataEnc = compress(data);
		int size = dataEnc.length;
		int size4 = size + 4;
		// Pads the size-plus-4 block up to a multiple of 16. For example, 30 compressed bytes give
		// 34, padding 14 and an encrypted size of 48; 28 bytes give 32, padding 16 and again 48.
		int paddingSize = 16 - (size4 % 16);
		int encryptedSize = size4 + paddingSize;

		// put together the packet

		// first part (built in buffer): 4 header bytes, length-prefixed
		// encoded account name, salt (16 bytes), digest (16 bytes), an int
		byte[] bufferA = buffer;
		String accountName = settings.accountName;
		String password = settings.password;
		int widx = 0;

		for (int i = 0; i < 16; i++)
			localSalt[i] = (byte) ((System.currentTimeMillis() >> i) % 10);

		bufferA[widx] = 0;
		widx++;
		bufferA[widx] = 0;
		widx++;
		bufferA[widx] = 1;
		widx++;
		bufferA[widx] = 0;
		widx++; // padding

		byte[] sid = ByteUtils.encodeBase64(accountName.getBytes());
		// The length is stored in a single byte, so the encoded name must be short enough for one
		// byte.
		bufferA[widx] = (byte) sid.length;
		widx++;
		System.arraycopy(sid, 0, bufferA, widx, (byte) sid.length);
		widx += (byte) sid.length;
		System.arraycopy(localSalt, 0, bufferA, widx, 16);
		widx += 16;

		// widx now points at the digest

		byte[] password64 = ByteUtils.encodeBase64(password.getBytes());
		// The digest covers the encoded name, this send's salt and the encoded password, in that
		// order, so it changes with every salt.
		digest.reset();
		digest.update(sid, 0, (byte) sid.length);
		digest.update(localSalt, 0, localSalt.length);
		digest.update(password64, 0, (byte) password64.length);
		digest.doFinal(digestOut, 0);

		System.arraycopy(digestOut, 0, bufferA, widx, 16);
		widx += 16;

		// The int written at the end of the first part is zero.
		widx += ByteUtils.writeIntBigEndian(bufferA, 0, widx);
		// widx points at the end of the first part
		// now pack the 2nd part

		// 2nd part: 20 header bytes, then the encrypted block holding the
		// uncompressed size (4 bytes) and the compressed data
		byte[] packet = new byte[widx + 20 + encryptedSize];

		// The uncompressed length is the first field of the block; the compressed data follows it
		// at widx + 24.
		ByteUtils.writeInt(packet, data.length, widx + 4 + 16);

		System.arraycopy(dataEnc, 0, packet, widx + 20 + 4, size);

		// Encrypts in place from widx + 20 onward; the header bytes lie before that offset and are
		// sent in clear.
		cipher.encrypt(settings.password, packet, widx + 20);

		// write header
		System.arraycopy(buffer, 0, packet, 0, widx);
		packet[widx + 0] = 0;
		packet[widx + 1] = 1;
		packet[widx + 2] = 1;
		packet[widx + 3] = 0;
		// The length counts the 12 header bytes after this field (widx + 8 to widx + 19) plus the
		// encrypted block.
		ByteUtils.writeIntBigEndian(packet, encryptedSize + 12, widx + 4);
		ByteUtils.writeInt(packet, 0, widx + 8);
		ByteUtils.writeInt(packet, 0, widx + 12);
		ByteUtils.writeInt(packet, encryptedSize, widx + 16);

		// now we have the packet, let's send it
		try {
			connection = (HttpConnection) Connector.open(serverUrl,
					Connector.READ_WRITE, true);
			if (connection == null) {
				return null;
			}

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			
			// destination address depends on the account type
			String dst = addressDefault;
			int ft = settings.accountType;

			switch (ft) {
			case 2:
				dst = addressType2;
				break;
			case 3:
				dst = addressType3;
				break;
			case 6:
				dst = addressType6;
				break;
			default:
				break;
			}

			if (dst.length() > 0)
				connection.setRequestProperty("dest", dst);

			connection.setRequestProperty("Content-Length", String
					.valueOf(packet.length));

			OutputStream os = connection.openOutputStream();
			log.dispatch(EventDispatcher2.LEVEL_WARN, "sending data, "
					+ packet.length + " bytes\r\n");
			os.write(packet);
			os.close();

			// Counts the whole packet, headers included.
			traffic.addBytesSent(packet.length);

			// On a non-OK status the connection is closed and null is returned without changing
			// state.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				disconnect();
				return null;
			}

			InputStream is = connection.openInputStream();
			byte[] dataDec = readResponse(is);

			is.close();
			connection.close();
			connection = null;
			return dataDec;
		} catch (ConnectionNotFoundException con) {
			log
					.dispatch(EventDispatcher2.LEVEL_INFO,
							"SendMessage exception (0)\r\n");
			con.printStackTrace();
		} catch (IOException io) {
			log
					.dispatch(EventDispatcher2.LEVEL_INFO,
							"SendMessage exception (1)\r\n");
			io.printStackTrace();
		} catch (Exception e) {
			log
					.dispatch(EventDispatcher2.LEVEL_INFO,
							"SendMessage exception (2)\r\n");
			e.printStackTrace();
		}
		// Reached only after an exception: the connection is closed and state becomes 4.
		disconnect();
		state = 4;
		return null;
	}

	/**
	 * Reads up to 8 header bytes, stopping early at end of stream; fewer than 4 counts as a
	 * failure. Only type 1 frames return data; every other outcome returns null with state
	 * updated.
	 */
	private byte[] readResponse(InputStream is) {
		try {
			int headerSize = 0;
			int part;
			while (headerSize < header.length
					&& (part = is.read(header, headerSize, header.length - headerSize)) > 0)
				headerSize += part;
			if (headerSize < 4) {
				log.dispatch(EventDispatcher2.LEVEL_INFO,
						"network err: message too short\r\n");
				state = 4;
				return null;
			}

			byte[] data;
			int packetType = header[1];
			switch (packetType) {
			default:
				log.dispatch(EventDispatcher2.LEVEL_INFO,
						"unknown header (2)\r\n");
				state = 4;
				return null;
			case 3:
				log.dispatch(EventDispatcher2.LEVEL_INFO, "keep alive\r\n");
				return null;
			case 1:
				// The body length is big-endian in header bytes 4 to 7.
				int dataSize = ByteUtils.readIntBigEndian(header, 4);

				data = new byte[dataSize];
				int totalRead = 0;
				while (dataSize > totalRead) {
					int count = is.read(data, totalRead, dataSize - totalRead);
					// An end of stream before the full body is thrown, caught below, and sets
					// state 4.
					if (count < 0)
						throw new IOException("response body too short");
					totalRead += count;
				}

				traffic.addBytesReceived(totalRead);

				log.dispatch(EventDispatcher2.LEVEL_WARN, "received data, "
						+ data.length + " bytes\r\n");

				// parse data
				state = 0;
				return parseData(data);
			case 2:
				// Type 2 frames carry a status code in header byte 4; REDIRECT only logs and
				// leaves state as it was.
				switch (header[4]) {
				case 0:
					log.dispatch(EventDispatcher2.LEVEL_WARN,
							"received PEER_CONNECTED\r\n");
					state = 0;
					break;
				case 1:
					log.dispatch(EventDispatcher2.LEVEL_WARN,
							"received PEER_DISCONNECTED\r\n");
					state = 1;
					break;
				case 4:
					log.dispatch(EventDispatcher2.LEVEL_WARN,
							"received authentication error\r\n");
					state = 2;
					break;
				case 5:
					log.dispatch(EventDispatcher2.LEVEL_WARN,
							"received REDIRECT\r\n");
					break;
				default:
					log.dispatch(EventDispatcher2.LEVEL_INFO,
							"unknown header\r\n");
					state = 4;
					break;
				}
				break;
			case 4:
				log.dispatch(EventDispatcher2.LEVEL_INFO, "remote error\r\n");
				state = 3;
				break;
			}
		} catch (java.lang.Exception e) {
			log.dispatch(EventDispatcher2.LEVEL_INFO,
					"ParseHeaderAndData exception\r\n");
			e.printStackTrace();
			state = 4;
		}
		return null;
	}

	/**
	 * The body holds the protocol version at offset 8 and an address at offset 12, then an
	 * encrypted block from offset 20. That block has the uncompressed size at 20 and the
	 * compressed data from 24, the same layout sendMessage builds. Returns null on version
	 * mismatch (state 5) or any exception.
	 */
	private byte[] parseData(byte[] data) {
		try {
			int protocolVersion = ByteUtils.readInt(data, 8);

			// check that protocol version is 1
			if (protocolVersion != 1) {
				state = 5;
				return null;
			}

			// the server sends a 4-byte IP address, remembered per
			// account type as the next destination
			java.lang.String ipAddress = "";
			int addrInt = ByteUtils.readInt(data, 12);
			final int type = settings.accountType;

			// A zero address stores an empty string, so the next send omits the dest header for
			// that account type.
			if (addrInt != 0) {
				byte[] ipAddrBytes = new byte[4];
				ByteUtils.writeInt(ipAddrBytes, addrInt, 0);
				int[] pieces = new int[4];
				for (int q = 0; q < 4; q++) {
					pieces[q] = (ipAddrBytes[q]);
					if (pieces[q] < 0) {
						// Java bytes are signed, so a byte read as -64 becomes 192.
						pieces[q] += 256;
					}
				}
				ipAddress = "" + pieces[0] + "." + pieces[1] + "."
						+ pieces[2] + "." + pieces[3];
			}

			// The fields are static, so this also changes the destination for every other
			// instance.
			switch (type) {
			case 2:
				addressType2 = ipAddress;
				break;
			case 3:
				addressType3 = ipAddress;
				break;
			case 6:
				addressType6 = ipAddress;
				break;
			default:
				addressDefault = ipAddress;
				break;
			}

			// decrypt from offset 20, then read the uncompressed size there
			cipher.decrypt(settings.password, data, 20);

			return decompress(data, ByteUtils.readInt(data, 20), 24);
		} catch (Exception e) {
			log.dispatch(EventDispatcher2.LEVEL_INFO, "ParseData exception\r\n");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deflates at the default level with the zlib wrapper (nowrap is false); returns null if
	 * anything fails.
	 */
	private byte[] compress(byte[] data) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZOutputStream dos = new ZOutputStream(baos, JZlib.Z_DEFAULT_COMPRESSION, false);
			dos.write(data);
			dos.flush();
			dos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			log.dispatch(EventDispatcher2.LEVEL_INFO,
					"Compress exception\r\n");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Skips offset bytes, then inflates exactly decompressedSize bytes; a stream that ends early
	 * throws, and any failure returns null.
	 */
	private byte[] decompress(byte[] data, int decompressedSize, int offset) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			bais.skip(offset);
			InflateStream inf = new InflateStream(bais, false);

			byte[] newData = new byte[decompressedSize];
			int totalRead = 0;
			while (decompressedSize > totalRead) {
				int count = inf.read(newData, totalRead, decompressedSize
						- totalRead);
				if (count < 0)
					throw new IOException("inflated data too short");
				totalRead += count;
			}
			return newData;
		} catch (Exception ex) {
			log.dispatch(EventDispatcher2.LEVEL_INFO,
					"Decompress exception\r\n");
			ex.printStackTrace();
		}
		return null;
	}

	static {
		addressType2 = AppConfig.owaServer;
		addressType3 = AppConfig.gmailServer;
		addressType6 = AppConfig.customMailServer;
		addressDefault = AppConfig.syncServer;
		registerUrl = AppConfig.regServer;
	}
}
