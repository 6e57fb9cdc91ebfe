package unnamed;

import com.emoze.util.ByteUtils;

/**
 * Folder settings record with its address lists.
 */
public final class FolderRecord extends Packet {
  public int headerFlags = 21;
  public int majorVersion = 1;
  public int maxSize = 2048;
  public int readOnly = 0;

  public int sharing = 0;
  public int pageSize = 10;
  public int permissions = 7;
  private int revision = 0x0001;
  public int quota = 1024 * 1024;
  private int timeout = 0;
  private int extraFlags = 1;
  private String[] names;
  private String[] addresses;
  private String[] recipients;
  private String[] copies;
  private String[] blindCopies;

  /**
   * Empty arrays let getSize and writeTo work before readFrom has run.
   */
  public FolderRecord() {
    super(10, 0);

    names = new String[0];
    addresses = new String[0];
    recipients = new String[0];
    copies = new String[0];
    blindCopies = new String[0];
  }

  public final int getSize() {
    // 44 bytes for the eleven int fields
    int size = super.getSize() + 44;
    // Each list adds a 4-byte count and then its strings. With all lists empty the total is
    // super.getSize() + 44 + 20.
    size += 4;
    for (int i = 0; i < names.length; i++) {
      size += Packet.stringSize(names[i]);
    }
    size += 4;
    for (int i = 0; i < addresses.length; i++) {
      size += Packet.stringSize(addresses[i]);
    }
    size += 4;
    for (int i = 0; i < recipients.length; i++) {
      size += Packet.stringSize(recipients[i]);
    }
    size += 4;
    for (int i = 0; i < copies.length; i++) {
      size += Packet.stringSize(copies[i]);
    }
    size += 4;
    for (int i = 0; i < blindCopies.length; i++) {
      size += Packet.stringSize(blindCopies[i]);
    }
    return size;
  }

  /**
   * extraFlags is written second, not in declaration order. readFrom has to follow exactly this
   * order.
   */
  public final int writeTo(byte[] buffer, int offset) {
    int start = offset;

    offset += super.writeTo(buffer, offset);

    offset += ByteUtils.writeInt(buffer, headerFlags, offset);
    offset += ByteUtils.writeInt(buffer, extraFlags, offset);
    offset += ByteUtils.writeInt(buffer, majorVersion, offset);
    offset += ByteUtils.writeInt(buffer, maxSize, offset);
    offset += ByteUtils.writeInt(buffer, readOnly, offset);
    offset += ByteUtils.writeInt(buffer, sharing, offset);
    offset += ByteUtils.writeInt(buffer, pageSize, offset);
    offset += ByteUtils.writeInt(buffer, permissions, offset);
    offset += ByteUtils.writeInt(buffer, revision, offset);
    offset += ByteUtils.writeInt(buffer, quota, offset);
    offset += ByteUtils.writeInt(buffer, timeout, offset);

    int ni = names.length;
    offset += ByteUtils.writeInt(buffer, ni, offset);
    for (int i = 0; i < ni; i++) {
      offset += Packet.writeString(buffer, names[i], offset);
    }
    int ai = addresses.length;
    offset += ByteUtils.writeInt(buffer, ai, offset);
    for (int i = 0; i < ai; i++) {
      offset += Packet.writeString(buffer, addresses[i], offset);
    }
    int ri = recipients.length;
    offset += ByteUtils.writeInt(buffer, ri, offset);
    for (int i = 0; i < ri; i++) {
      offset += Packet.writeString(buffer, recipients[i], offset);
    }
    int ci = copies.length;
    offset += ByteUtils.writeInt(buffer, ci, offset);
    for (int i = 0; i < ci; i++) {
      offset += Packet.writeString(buffer, copies[i], offset);
    }
    int bi = blindCopies.length;
    offset += ByteUtils.writeInt(buffer, bi, offset);
    for (int i = 0; i < bi; i++) {
      offset += Packet.writeString(buffer, blindCopies[i], offset);
    }

    return offset - start;
  }

  /**
   * size is passed only to super. The counts come unchecked from the buffer, so a negative count
   * throws NegativeArraySizeException.
   */
  public final int readFrom(byte[] buffer, int size, int offset) {
    int start = offset;

    offset += super.readFrom(buffer, size, offset);

    headerFlags = ByteUtils.readInt(buffer, offset);
    offset += 4;
    extraFlags = ByteUtils.readInt(buffer, offset);
    offset += 4;
    majorVersion = ByteUtils.readInt(buffer, offset);
    offset += 4;
    maxSize = ByteUtils.readInt(buffer, offset);
    offset += 4;
    readOnly = ByteUtils.readInt(buffer, offset);
    offset += 4;
    sharing = ByteUtils.readInt(buffer, offset);
    offset += 4;
    pageSize = ByteUtils.readInt(buffer, offset);
    offset += 4;
    permissions = ByteUtils.readInt(buffer, offset);
    offset += 4;
    revision = ByteUtils.readInt(buffer, offset);
    offset += 4;
    quota = ByteUtils.readInt(buffer, offset);
    offset += 4;
    timeout = ByteUtils.readInt(buffer, offset);
    offset += 4;

    int ni = ByteUtils.readInt(buffer, offset);
    offset += 4;
    names = new String[ni];
    for (int i = 0; i < ni; i++) {
      names[i] = Packet.readString(buffer, offset);
      // Advances by the size of the decoded string, so stringSize must equal the length
      // writeString produced.
      offset += Packet.stringSize(names[i]);
    }
    int ai = ByteUtils.readInt(buffer, offset);
    offset += 4;
    addresses = new String[ai];
    for (int i = 0; i < ai; i++) {
      addresses[i] = Packet.readString(buffer, offset);
      offset += Packet.stringSize(addresses[i]);
    }
    int ri = ByteUtils.readInt(buffer, offset);
    offset += 4;
    recipients = new String[ri];
    for (int i = 0; i < ri; i++) {
      recipients[i] = Packet.readString(buffer, offset);
      offset += Packet.stringSize(recipients[i]);
    }
    int ci = ByteUtils.readInt(buffer, offset);
    offset += 4;
    copies = new String[ci];
    for (int i = 0; i < ci; i++) {
      copies[i] = Packet.readString(buffer, offset);
      offset += Packet.stringSize(copies[i]);
    }
    int bi = ByteUtils.readInt(buffer, offset);
    offset += 4;
    blindCopies = new String[bi];
    for (int i = 0; i < bi; i++) {
      blindCopies[i] = Packet.readString(buffer, offset);
      offset += Packet.stringSize(blindCopies[i]);
    }

    return offset - start;
  }
}
