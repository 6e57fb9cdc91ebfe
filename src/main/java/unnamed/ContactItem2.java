/*
 * A Packet subtype built with type 5 that carries a contact: record id, parent id, status, name
 * and email. getSize, writeTo and readFrom must keep one field order: the base header, three
 * 4-byte ints, then the two strings.
 */
package unnamed;

import com.emoze.util.ByteUtils;

public final class ContactItem2 extends Packet {
  public int    status;
  public int    recordId;
  private int parentId;    
  public String name;
  public String email;

  public final int getSize()
  {
    // Three 4-byte ints plus the encoded size of each string, added to the base header size.
    return super.getSize() + 4 + 4 + 4 + Packet.stringSize(name) + Packet.stringSize(email);
  }

  public final int writeTo(byte[] buffer, int offset) {
    int count = 0;
    int initialOffset = offset;

    count = super.writeTo(buffer, offset);
    offset += count;

    count = ByteUtils.writeInt(buffer, recordId, offset);
    offset += count;

    count = ByteUtils.writeInt(buffer, parentId, offset);
    offset += count;

    count = ByteUtils.writeInt(buffer, status, offset);
    offset += count;

    count = Packet.writeString(buffer, name, offset);
    offset += count;

    count = Packet.writeString(buffer, email, offset);
    offset += count;

    return (offset - initialOffset);
  }

  /**
   * After the base header is read, length plays no further part. Each string's advance is
   * recomputed from its decoded value with Packet.stringSize.
   */
  public final int readFrom(byte[] buffer, int length, int offset) {
    int count;
    int initialOffset = offset;

    count = super.readFrom(buffer, length, offset);
    offset += count;

    recordId = ByteUtils.readInt(buffer, offset);
    offset += 4;

    parentId = ByteUtils.readInt(buffer, offset);
    offset += 4;

    status = ByteUtils.readInt(buffer, offset);
    offset += 4;

    name = Packet.readString(buffer, offset);
    offset += Packet.stringSize(name);

    email = Packet.readString(buffer, offset);
    offset += Packet.stringSize(email);

    return (offset - initialOffset);
  }

  public ContactItem2() {
    super(5, 0);
  }
}
