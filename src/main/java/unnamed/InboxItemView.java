package unnamed;

import javax.microedition.lcdui.Font;

public final class InboxItemView extends ListItemRenderer {

    private Image[] icons;
    private IconSet resources;
    public static Image selectedImage;
    public static Image badgeImage;
    private Label badgeLabel;
    private int unreadCount = 0;
    private Border font = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public InboxItemView(Image[] icons) {
        this.icons = icons;
    }

    public InboxItemView(IconSet icons) {
        this.resources = icons;
    }

    public InboxItemView() {
    }

    /**
     * The renderer is reused for every row. unreadCount is reset first so an earlier row's badge
     * is not painted here.
     */
    public final Component renderItem(final AccountRef ref, final Object value, int index, boolean focused) {
        unreadCount = 0;
        setFocused(focused);

        if (value == null) {
            setText("");
        } else if (value instanceof String) {
            setText((String) value);

            // A String row gets an icon only when an Image[] was given and index is within it.
            if (index > -1 && icons != null && icons.length > index) {
                setIcon(icons[index]);
            }
        } else {
            setAlignment(4);
            // Any other value must be a FolderInfo, and this path needs the IconSet constructor
            // because resources is used below. folder.flags is the unread count.
            final FolderInfo folder = (FolderInfo) value;
            unreadCount = folder.flags;

            // Kind 1 with a non-negative index is an inbox, and index selects the account type.
            if (folder.kind == 1 && folder.index > -1) {
                // Inbox of a mail account, labelled by account type
                switch (folder.index) {
                    case 0:
                        setText("Inbox (Enterprise)");
                        setIcon(resources.getImage("EE"));
                        break;
                    case 2:
                        setText("Inbox (OWA)");
                        setIcon(resources.getImage("OWA"));
                        break;
                    case 3:
                        setIcon(resources.getImage("gmail_mail"));
                        setText("Inbox (Gmail)");
                        break;
                    case 4:
                        setIcon(resources.getImage("yahoo_mail"));
                        setText("Inbox (Yahoo)");
                        break;
                    case 5:
                        setIcon(resources.getImage("MSN"));
                        setText("Inbox (MSN/Homail)");
                        break;
                    case 6:
                        setIcon(resources.getImage("POP3"));
                        setText("Inbox");
                        break;
                    case 9:
                        setIcon(resources.getImage("EPC"));
                        setText("Inbox (CONNECTOR)");
                        break;
                    // Unknown account types reuse the Gmail icon, with the name taken from
                    // MailAccountManager.
                    default:
                        setIcon(resources.getImage("gmail_mail"));
                        setText("Inbox (" + MailAccountManager.getTypeName(folder.index) + ")");
                        break;
                }
            } else {
                setText(folder.text);

                switch (folder.kind) {
                    case 2:
                        setIcon(resources.getImage("outbox_mail"));
                        break;
                    case 3:
                        setIcon(resources.getImage("sent_mail"));
                        break;
                    case 4:
                        setIcon(resources.getImage("draft_mail"));
                        break;
                    default:
                        setIcon((Image) null);
                        break;
                }
            }
        }

        if (unreadCount > 0) {
            // The badge is created once and reused. badgeImage must be set before the first row
            // with unread items, because the size comes from it.
            if (badgeLabel == null) {
                badgeLabel = new Label();

                badgeLabel.getLayoutParams().setBackgroundImage(badgeImage);
                badgeLabel.getLayoutParams().setTextColor(0xFFFFFF);
            }

            badgeLabel.setText("" + unreadCount);

            badgeLabel.setWidth(badgeImage.getWidth());
            badgeLabel.setHeight(badgeImage.getHeight());

            // Centre the badge vertically on the row
            badgeLabel.setY(getY() + getHeight() / 2 - badgeLabel.getHeight() / 2);
        }

        final LayoutParams layout = getLayoutParams();
        layout.setOpacity(0, true);
        layout.setFont(font);
        layout.setTextColor(0);
        layout.setSpacing(0);

        if (focused) {
            layout.setBackgroundImage(selectedImage);
        } else {
            layout.setBackgroundImage((Image) null);
        }

        return this;
    }

    public final void paint(final Graphics gfx) {
        super.paint(gfx);

        // Both checks are needed because badgeLabel stays after the count drops back to 0.
        if (badgeLabel != null && unreadCount > 0) {
            badgeLabel.draw(gfx);
        }
    }

    /**
     * Assumes the superclass returns a Label. The highlight turns white and loses its icon.
     */
    public final Component renderHighlight(AccountRef ref) {
        Component com = super.renderHighlight(ref);
        com.getLayoutParams().setHighlightColor(0xFFFFFF);
        ((Label) com).setIcon((Image) null);
        return com;
    }
}
