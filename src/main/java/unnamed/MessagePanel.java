/*
 * List cell renderer for a mailbox row. One panel is built once with sender, date, subject and
 * mark labels, and renderItem refills those labels from each ContactItem and returns the same
 * panel. Icons come from the inbox image set; unread state, attachments, selection and focus
 * choose between icons and fonts. A "Loading..." label shows until the first real item is
 * rendered, then is removed for good.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import com.emoze.util.Contact;
import java.io.IOException;

public final class MessagePanel extends BorderPanel implements Listener {

	private Label iconLabel;

	private Label senderLabel;

	private Label dateLabel;

	private Label subjectLabel;

	private Border readBorder;

	private boolean focused;

	private Border unreadBorder;

	private Border unreadBorderPanel;

	private IconSet icons;

	private Image attachIcon;

	private Image newMessageIcon;

	private Image blankIcon;

	private Image onMesIcon;

	/**
	 * Shared by all panels and loaded once from /mark.png when the class initializes; if loading
	 * fails it stays null and the error is only printed.
	 */
	private static Image markIcon;

	private Label loadingLabel;

	private Border readBorderPanel;

	private BorderPanel centerPanel;

	private Label statusLabel;

	static {
		try {
			if (false)
				throw (IOException) null;

			markIcon = Image.createImage("/mark.png");
		} catch (IOException error) {
			System.out.println(error);
			error.printStackTrace();
		}
	}

	public MessagePanel() {
		super();
		
		getLayoutParams().setMargin(0, 0);
		getLayoutParams().setMargin(2, 0);
		
		setLayout(new BorderLayout());

		Divider topDivider;
		(topDivider = new Divider()).getLayoutParams().setMargin(0, 0, 0, 0);
		add("North", topDivider);

		// The icon set is needed only to take out three images, so the reference is dropped right
		// after.
		this.icons = MainGui.inbox();

		this.attachIcon = this.icons.getImage("attach");

		this.newMessageIcon = this.icons.getImage("newMes");

		this.onMesIcon = this.icons.getImage("On-Mes");

		this.icons = null;

		System.gc();

		// transparent placeholder as wide as the attachment icon
		this.blankIcon = Image.createRgbImage(new int[this.attachIcon.getWidth()],
				this.attachIcon.getWidth(), 1);

		// Bold fonts go to the sender and date, plain fonts to the subject; the read and unread
		// sets are separate objects with the same face, style and size.
		this.readBorder = Border.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.readBorderPanel = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.unreadBorder = Border.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.unreadBorderPanel = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.iconLabel = new Label();
		this.iconLabel.getLayoutParams().setOpacity(90, true);
		this.iconLabel.getLayoutParams().setBackground(16777215);

		// The center column stacks two rows: sender with the date at its right, then subject with
		// the selection mark at its right.
		this.centerPanel = new BorderPanel(new FlowLayout(2));
		this.centerPanel.getLayoutParams().setMargin(0, 0);
		this.centerPanel.getLayoutParams().setMargin(2, 0);

		add("Center", this.centerPanel);
		this.senderLabel = styleLabel(new Label());

		this.dateLabel = styleLabel(new Label());

		this.statusLabel = styleLabel(new Label());

		BorderPanel topRow;
		(topRow = new BorderPanel(new BorderLayout())).add("Center",
				this.senderLabel);
		topRow.add("East", this.dateLabel);
		this.centerPanel.add((Component) topRow);

		BorderPanel bottomRow = new BorderPanel(new BorderLayout());
		this.subjectLabel = styleLabel(new Label());
		bottomRow.add("Center", this.subjectLabel);
		bottomRow.add("East", this.statusLabel);

		this.centerPanel.add((Component) bottomRow);
		
		Divider bottomDivider;
		(bottomDivider = new Divider()).getLayoutParams().setMargin(0, 0, 0, 0);
		add("South", bottomDivider);

		// This placeholder row is removed on the first renderItem call that receives a
		// ContactItem.
		this.loadingLabel = styleLabel(new Label("Loading..."));
		this.loadingLabel.setFocusable(false);
		this.loadingLabel.setAlignment(4);
		this.centerPanel.add(this.loadingLabel);
	}

	/**
	 * Gives a label opacity 0, padding 1 on each side and no margin, and returns it so it can be
	 * used in assignments.
	 */
	private static Label styleLabel(Label label) {
		LayoutParams params;
		(params = label.getLayoutParams()).setOpacity(0, true);
		params.setPadding(1, 1, 1, 1);
		params.setMargin(0, 0, 0, 0);
		return label;
	}

	/**
	 * When the last rendered item was focused, draws the focus image at the panel's top-left
	 * corner after the normal paint.
	 */
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (this.focused) {
			graphics.drawImage(this.onMesIcon, getX(), getY());
		}
	}

	/**
	 * Null and Label items return the panel unchanged, and a ContactItem supplies the
	 * ServerMessage whose fields fill the labels. Because the same panel is reused for every row,
	 * each label is set on every call, or it would keep the previous row's content.
	 */
	@Override
	public final Component renderItem(AccountRef ref, Object item, int index,
			boolean focused) {
		ContactItem contactItem = null;

		ServerMessage message = null;

		if (item == null) {
			return this;
		}

		if (item instanceof ContactItem) {
			message = (contactItem = (ContactItem) item).message;
		} else {
			if (item instanceof Label) {
				return this;
			}

			System.out.println("EEEEEEEEXXXXXXXCEEEEETIONNNNNNN");
		}

		if (this.loadingLabel != null) {
			// The removal happens once; after it loadingLabel stays null and this block is
			// skipped.
			synchronized (this) {
				this.centerPanel.remove(this.loadingLabel);
				this.loadingLabel = null;
			}
		}

		// Any non-empty entries array marks the message as having attachments.
		boolean hasAttachments = message.entries != null
				&& message.entries.length > 0;

		// A message counts as read when the bit with value 2 is set in revision; e.g. revision 6
		// is read and revision 4 is unread.
		boolean unread = (message.revision & 2) == 0;

		String subject = message.description;

		String date;
		// Account mode 1 takes the row date from dataBlock, modes 2 to 4 from infoBlock, and any
		// other mode shows the literal "xxx".
		switch (MailAccountManager.getInstance().mode) {
		case 1:
			date = MessageTimestamp.formatDate(message.dataBlock, true);
			break;

		case 2:
		case 3:
		case 4:
			date = MessageTimestamp.formatDate(message.infoBlock, true);
			break;

		default:
			date = "xxx";
		}
		
		this.focused = focused;
		String sender = "";

		// In folder type 1 the sender comes from the message title, otherwise from the first tag;
		// with no tags the sender stays empty.
		if (MainGui.getInstance().getMailboxState().folderType == 1) {
			Contact contact;

			// Shows "first last" when a first name exists, only the first name when the last name
			// is null, and the email address otherwise.
			if ((contact = Contact.parseLine(message.title)).firstName != null
					&& contact.firstName.length() > 0) {
				sender = new StringBuffer(String.valueOf(contact.firstName)).append(
						contact.lastName != null ? new StringBuffer(" ").append(
								contact.lastName).toString() : "").toString();
			} else {
				sender = contact.email;
			}
		} else if (message.tags.length > 0) {
			Contact contact;

			if ((contact = Contact.parseLine(message.tags[0])).firstName != null
					&& contact.firstName.length() > 0) {
				sender = new StringBuffer(String.valueOf(contact.firstName)).append(
						contact.lastName != null ? new StringBuffer(" ").append(
								contact.lastName).toString() : "").toString();
			} else {
				sender = contact.email;
			}
		}

		this.senderLabel.setText(sender);
		this.subjectLabel.setText(subject);

		this.dateLabel.setText(date);

		this.dateLabel.getLayoutParams().setMargin(1, 10);
		this.dateLabel.getLayoutParams().setMargin(3, 20);

		if (hasAttachments) {
			this.senderLabel.setIcon(this.attachIcon);
		} else {
			this.senderLabel.setIcon(this.blankIcon);
		}

		if (unread) {
			this.subjectLabel.setIcon(this.newMessageIcon);
			this.dateLabel.getLayoutParams().setFont(this.unreadBorder);
			this.senderLabel.getLayoutParams().setFont(this.unreadBorder);

			this.subjectLabel.getLayoutParams().setFont(this.unreadBorderPanel);
		} else {
			this.subjectLabel.setIcon(this.blankIcon);
			this.dateLabel.getLayoutParams().setFont(this.readBorder);
			this.senderLabel.getLayoutParams().setFont(this.readBorder);

			this.subjectLabel.getLayoutParams().setFont(this.readBorderPanel);
		}

		// The mark shows only for selected items; otherwise the blank image keeps the column
		// width.
		if (contactItem.selected) {
			this.statusLabel.setIcon(markIcon);
		} else {
			this.statusLabel.setIcon(this.blankIcon);
		}

		return this;
	}

	/**
	 * No separate highlight component is supplied; paint draws the focus image for the focused
	 * row.
	 */
	@Override
	public final Component renderHighlight(AccountRef ref) {
		return null;
	}

}
