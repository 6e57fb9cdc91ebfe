package unnamed;

/**
 * One row of a mailbox: the message, its store descriptor and the row's selection mark.
 */
public final class ContactItem {

    public ServerMessage message;
    public Descriptor descriptor;
    public boolean selected;

    public ContactItem(ServerMessage message, Descriptor descriptor) {
        this.message = message;
        this.descriptor = descriptor;
    }
}
