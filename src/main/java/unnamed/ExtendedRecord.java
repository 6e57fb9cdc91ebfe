/*
 * Packet subtype, built with id 6, that serializes a format code, a timestamp, a name, a title and
 * a length-prefixed payload after the base packet's 4-byte value. writeTo and readFrom walk the
 * fields in the same order, and getSize must stay in step with writeTo so callers can size the
 * buffer first.
 */
package unnamed;

import com.emoze.util.ByteUtils;

public final class ExtendedRecord extends Packet {

	private int format;

	public long timestamp;

	public byte[] payload = new byte[0];

	public String name;

	private String title;

	public int payloadLength = 0;

	public ExtendedRecord() {
		super(6, 0);
	}

	public final int getSize() {
		// The two 8s cover the 4-byte format plus the 8-byte timestamp and the 4-byte
		// payloadLength, 16 bytes in all; e.g. name "ab", null title and a 10-byte payload give 4
		// + 8 + 4 + 16 + 10 = 42.
		return super.getSize() + Packet.stringSize(this.name)
				+ Packet.stringSize(this.title) + 8 + 8 + this.payload.length;
	}

	public final int writeTo(byte[] buffer, int offset) {
		offset += super.writeTo(buffer, offset);

		offset += ByteUtils.writeInt(buffer, this.format, offset);

		offset += ByteUtils.writeLong(buffer, this.timestamp, offset);

		offset += Packet.writeString(buffer, this.name, offset);

		offset += Packet.writeString(buffer, this.title, offset);

		offset += ByteUtils.writeInt(buffer, this.payloadLength, offset);

		System.arraycopy(this.payload, 0, buffer, offset, this.payload.length);

		// Returns getSize() rather than the distance offset has moved.
		return getSize();
	}

	/**
	 * Returns the bytes consumed from offset; when the payload is not read, the payload field
	 * keeps the array it already held.
	 */
	public final int readFrom(byte[] buffer, int bufferSize, int offset) {
		int start = offset;

		offset += super.readFrom(buffer, bufferSize, offset);

		this.format = ByteUtils.readInt(buffer, offset);
		offset += 4;

		this.timestamp = ByteUtils.readLong(buffer, offset);
		offset += 8;

		this.name = Packet.readString(buffer, offset);
		offset += Packet.stringSize(this.name);

		this.title = Packet.readString(buffer, offset);
		offset += Packet.stringSize(this.title);

		this.payloadLength = ByteUtils.readInt(buffer, offset);
		offset += 4;

		// the payload is only present for format 3
		if ((this.payloadLength > 0) && (this.format == 3)) {
			this.payload = new byte[this.payloadLength];

			System.arraycopy(buffer, offset, this.payload, 0,
					this.payloadLength);
			offset += this.payloadLength;
		}

		return offset - start;
	}

}
