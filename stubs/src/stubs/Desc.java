// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

/**
 * Part of the stand-in for the emoze push/registration server: the 36-byte item descriptor
 * that heads every sync command (i64 localId, i64 remoteId, i64 parentId, i32 type,
 * i32 state, i32 flags). The sender puts its own ids in localId/parentId, the peer's in remoteId.
 */
final class Desc {
    long local;
    long remote;
    long parent;
    int type;
    int state;
    int flags;

    Desc(long local, long remote, long parent, int type, int state, int flags) {
        this.local = local;
        this.remote = remote;
        this.parent = parent;
        this.type = type;
        this.state = state;
        this.flags = flags;
    }

    static Desc read(Bytes.In in) {
        return new Desc(in.i64(), in.i64(), in.i64(), in.i32(), in.i32(), in.i32());
    }

    void write(Bytes.Out out) {
        out.i64(local).i64(remote).i64(parent).i32(type).i32(state).i32(flags);
    }

    public String toString() {
        return "[local " + id(local) + " remote " + id(remote) + " parent " + id(parent)
                + " type " + type + " state " + state + " flags " + flags + "]";
    }

    private static String id(long v) {
        return v == Bytes.NONE ? "-" : String.valueOf(v);
    }
}
