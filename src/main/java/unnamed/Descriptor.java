package unnamed;

import com.emoze.util.ByteUtils;

/**
 * This class describes an editable item in the store
 */
public final class Descriptor {
    /**
     * 0xFFFFFFFF means no id. ItemStore.listItems treats this localId as the root.
     */
    public long localId = 0xFFFFFFFFL;
    public long remoteId = 0xFFFFFFFFL;
    public long parentId = 0xFFFFFFFFL;
    public int type = 11;
    public int state = 0;
    public int flags = 0;
    public long timestamp = 0;

    /**
     * Three longs (24) plus three ints (12) make 36 bytes, and the timestamp long adds 8 for 44.
     * This must match measure and read.
     */
    public static int getSize(boolean includeTimestamp) {
        return includeTimestamp ? 44 : 36;
    }

    /**
     * Copies field by field, so a new field has to be added here as well.
     */
    public final Descriptor copy() {
        Descriptor dc = new Descriptor();
        dc.localId = localId;
        dc.remoteId = remoteId;
        dc.parentId = parentId;
        dc.type = type;
        dc.state = state;
        dc.flags = flags;
        dc.timestamp = timestamp;
        return dc;
    }

    /**
     * Writes the descriptor into the buffer and returns the number of bytes
     * written.
     */
    public final int measure(byte[] buffer, int offset, boolean includeTimestamp) {
        int start = offset;

        offset += ByteUtils.writeLong(buffer, localId, offset);
        offset += ByteUtils.writeLong(buffer, remoteId, offset);
        offset += ByteUtils.writeLong(buffer, parentId, offset);
        offset += ByteUtils.writeInt(buffer, type, offset);
        offset += ByteUtils.writeInt(buffer, state, offset);
        offset += ByteUtils.writeInt(buffer, flags, offset);
        if (includeTimestamp) {
            offset += ByteUtils.writeLong(buffer, timestamp, offset);
        }

        return offset - start;
    }

    /**
     * The field order and includeTimestamp must match the measure call that wrote the bytes, or
     * every later field is misread.
     */
    public final int read(byte[] buffer, int offset, boolean includeTimestamp) {
        int start = offset;

        localId = ByteUtils.readLong(buffer, offset);
        offset += 8;
        remoteId = ByteUtils.readLong(buffer, offset);
        offset += 8;
        parentId = ByteUtils.readLong(buffer, offset);
        offset += 8;
        type = ByteUtils.readInt(buffer, offset);
        offset += 4;
        state = ByteUtils.readInt(buffer, offset);
        offset += 4;
        flags = ByteUtils.readInt(buffer, offset);
        offset += 4;
        if (includeTimestamp) {
            timestamp = ByteUtils.readLong(buffer, offset);
            offset += 8;
        }

        return offset - start;
    }

    public final String toString() {
        return "Local " + localId + " Remote " + remoteId + " Parent " + parentId + " Type " + type + " State " + state + " Flags " + flags + " Timestamp " + timestamp;
    }
}
