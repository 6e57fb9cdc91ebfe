package unnamed;

import com.emoze.util.ByteUtils;

/**
 * Concrete implementation of a server message.
 */
public final class ServerMessage extends Packet
{
	public String title;
	private String author;
	public String description;
	public String contact;
	
	public String[] tags;
	public String[] categories;
	public String[] aliases;
			
	public ExtendedRecord[] entries;
	
	private byte flags = 0;

	public MessageTimestamp infoBlock;
	private MessageTimestamp extraBlock;
	private MessageTimestamp settingsBlock;
	public MessageTimestamp dataBlock;
	
	public int revision = 0;
	
	private long timestamp = 0xFFFFFFFFL;
	
   /**
	* Calculates the (estimated) size of this packet.
	*
	* @return the size of this packet in bytes
	*/
	public int getSize()
	{
		// The fixed fields add 29 bytes (revision 4, timestamp 8, four list counts 4 each, flags
		// 1), matching writeTo. The constant 64 is added where writeTo writes the four timestamp
		// blocks.
		int size = super.getSize();
		size += 64;
		size += Packet.stringSize(title);
		size += Packet.stringSize(author);
		size += Packet.stringSize(description);
		size += Packet.stringSize(contact);
		size += 4;
		size++;
		size += 4;
		
		for (int i = 0; i < tags.length; ++i)
		{
		   size += Packet.stringSize(tags[i]);
		}
		size += 4;
		for (int i = 0; i < categories.length; ++i)
		{
		   size += Packet.stringSize(categories[i]);
		}
		size += 4;
		for (int i = 0; i < aliases.length; ++i)
		{
		   size += Packet.stringSize(aliases[i]);
		}
		size += 4;
		for (int i = 0; i < entries.length; ++i)
		{
		   size += entries[i].getSize();
		}
		// timestamp
		size += 8;
		return size;
	}
	
	/**
	* Writes this ServerMessage to the provided buffer.
	*
	* @param data the byte array in which to write the message.
	* @param offset the start position in the byte array.
	* @return the number of bytes written.
	*/
	public int writeTo(byte[] data, int offset)
	{
		// The buffer must hold at least getSize bytes. The field order must match readFrom
		// exactly.
		int start = offset;
		offset += super.writeTo(data, offset);
		offset += infoBlock.writeTo(data, offset);
		offset += extraBlock.writeTo(data, offset);
		offset += settingsBlock.writeTo(data, offset);
		offset += dataBlock.writeTo(data, offset);
		
		offset += Packet.writeString(data, title,offset);
		offset += Packet.writeString(data, author,offset);
		offset += Packet.writeString(data, description,offset);
		offset += Packet.writeString(data, contact,offset);
		offset += ByteUtils.writeInt(data, revision, offset);
		offset += ByteUtils.writeLong(data, timestamp, offset);

		int size = tags.length;
		offset += ByteUtils.writeInt(data, size, offset);
		for (int i = 0; i < size; ++i)
		{
		   offset += Packet.writeString(data, tags[i], offset);
		}
		size = categories.length;
		offset += ByteUtils.writeInt(data, size, offset);
		for (int i = 0; i < size; ++i)
		{
		   offset += Packet.writeString(data, categories[i], offset);
		}
		size = aliases.length;
		offset += ByteUtils.writeInt(data, size, offset);
		for (int i = 0; i < size; ++i)
		{
		   offset += Packet.writeString(data, aliases[i], offset);
		}
		size = entries.length;
		offset += ByteUtils.writeInt(data, size, offset);
		for (int i = 0; i < size; ++i)
		{
		   offset += entries[i].writeTo(data, offset);
		}
		// flags goes last, as a single byte.
		data[offset] = flags;
		offset++;
		return offset - start;
	}

   /**
	* Reads this ServerMessage from the provided buffer.
	*
	* @param data the byte array to decode.
	* @param bufferSize passed on unchanged to the nested readers.
	* @param offset the position from which to start decoding.
	* @return the number of bytes read.
	*/
	public int readFrom(byte[] data, int bufferSize, int offset)
	{
		int start = offset;
		offset += super.readFrom(data, bufferSize, offset);

		// offset moves along the data as we decode it
		offset += infoBlock.readFrom(data, bufferSize, offset);
		offset += extraBlock.readFrom(data, bufferSize, offset);
		offset += settingsBlock.readFrom(data, bufferSize, offset);
		offset += dataBlock.readFrom(data, bufferSize, offset);
		
		// Each string advances by stringSize of the decoded text, so that size must equal the
		// encoded length.
		title = Packet.readString(data, offset);
		offset += Packet.stringSize(title);
		author = Packet.readString(data, offset);
		offset += Packet.stringSize(author);
		description = Packet.readString(data, offset);
		offset += Packet.stringSize(description);
		contact = Packet.readString(data, offset);
		offset += Packet.stringSize(contact);
		revision = ByteUtils.readInt(data, offset);
		offset += 4;
		timestamp = ByteUtils.readLong(data, offset);
		offset += 8;
		
		// Counts come straight from the data. A negative count throws when the array is created.
		int size = ByteUtils.readInt(data, offset);
		offset += 4;
		tags = new String[size];
		for (int i = 0; i < size; ++i)
		{
			tags[i] = Packet.readString(data, offset);
			offset += Packet.stringSize(tags[i]);
		}
		size = ByteUtils.readInt(data, offset);
		offset += 4;
		categories = new String[size];
		for (int i = 0; i < size; ++i)
		{
			categories[i] = Packet.readString(data, offset);
			offset += Packet.stringSize(categories[i]);
		}
		size = ByteUtils.readInt(data, offset);
		offset += 4;
		aliases = new String[size];
		for (int i = 0; i < size; ++i)
		{
			aliases[i] = Packet.readString(data, offset);
			offset += Packet.stringSize(aliases[i]);
		}
		size = ByteUtils.readInt(data, offset);
		offset += 4;
		// bufferSize is only passed on to the nested readers.
		entries = new ExtendedRecord[size];
		for (int i = 0; i < size; ++i)
		{
			entries[i] = new ExtendedRecord();
			offset += entries[i].readFrom(data, bufferSize, offset);
		}
		flags = data[offset++];
		return offset - start;
	}

	/**
	 * An empty array gives an empty string. Null entries after the first are skipped, e.g. {"a",
	 * null, "b"} gives "a; b".
	 */
	public static String joinStrings(String[] strings)
	{
		if (strings.length == 0) return "";
		String r = strings[0];
		for (int i = 1; i < strings.length; ++i)
		{
			if (strings[i] != null)
			{
			   r += "; " + strings[i];
			}
		}
		return r;
	}

   /**
	* Creates a new ServerMessage object.
	*/
	public ServerMessage()
	{
		super(0, 0);
		// Empty arrays and fresh blocks let getSize and writeTo run on a new message without null
		// checks.
		tags = new String[0];
		categories = new String[0];
		aliases = new String[0];
		entries = new ExtendedRecord[0];
		infoBlock = new MessageTimestamp();
		extraBlock = new MessageTimestamp();
		settingsBlock = new MessageTimestamp();
		dataBlock = new MessageTimestamp();
		timestamp = 0xFFFFFFFFL;
	}
}
