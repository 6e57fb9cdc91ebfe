/*
 * Base wire packet holding one 4-byte int, with helpers that subclasses share for length-prefixed
 * strings stored as 16-bit characters; create maps a type code to a subclass instance.
 */
package unnamed;

import com.emoze.util.ByteUtils;

public class Packet {

	int value = 0;

	public static Packet create(int type) {
		Packet result = null;
		
		// Types 0 and 7 both give ServerMessage, 5 gives ContactItem2 and 9 gives AccountSettings;
		// any other code returns null.
		switch (type) {
		case 0:
		case 7:
			return new ServerMessage();
			
		case 5:
			return new ContactItem2();
			
		case 9:
			return new AccountSettings();
		}
		
		return result;
	}

	/**
	 * Reads a 4-byte character count followed by two bytes per character, so a count of 2 spans 8
	 * bytes in all. The caller advances by stringSize of the result.
	 */
	public static String readString(byte[] buffer, int offset) {
		int length = ByteUtils.readInt(buffer, offset);
		offset += 4;

		String str = "";

		// characters are stored as 16-bit values
		for (int i = offset; i < (length << 1) + offset; i += 2) {
			short chr = ByteUtils.readShort(buffer, i);
			str = new StringBuffer(String.valueOf(str)).append((char) chr)
					.toString();
		}

		return str;
	}

	/**
	 * A null string is written as count 0, and the return value of 4 plus twice the length matches
	 * stringSize.
	 */
	public static int writeString(byte[] buffer, String str, int offset) {
		int length = 0;

		if (str != null) {
			length = str.length();
		}

		offset += ByteUtils.writeInt(buffer, length, offset);

		for (int j = 0; j < (length << 1); j += 2) {
			offset += ByteUtils.writeShort(buffer, (short) str.charAt(j / 2),
					offset);
		}

		return 4 + (length << 1);
	}

	public static int stringSize(String str) {
		if (str == null) {
			return 4;
		}

		return 4 + (str.length() << 1);
	}

	public Packet(int packetId, int expectedSize) {
	}

	public int getSize() {
		return 4;
	}

	public int writeTo(byte[] buffer, int offset) {
		return ByteUtils.writeInt(buffer, this.value, offset);
	}

	public int readFrom(byte[] buffer, int bufferSize, int offset) {
		if (bufferSize < 4) {
			return 0;
		}

		this.value = ByteUtils.readInt(buffer, offset);
		return 4;
	}

}
