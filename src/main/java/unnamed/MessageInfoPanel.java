/*
 * Builds a read-only, scrollable detail form for the message held by a ContactItem, all within the
 * constructor. The constructor sets the title, attaches the panel to the GUI singleton and then
 * adds caption and value pairs in a fixed order: the key.from caption with the message title,
 * shown only when the account manager's mode is 1; subject; date; recipients; an optional cc
 * block; and size. Captions come from the localized strings table with a colon appended, and every
 * value uses the same small font, no vertical padding and no top or left margin.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Panel used to show detailed information about a particular message.
 */
public final class MessageInfoPanel extends MailListScreen {

  /**
   * Set once from the ContactItem, then read by every field below.
   */
  private ServerMessage message;

  public MessageInfoPanel(ContactItem contactitem, LabeledItem[] fields) {
    super(fields);
    // The strings table returns Object, so the cast requires the stored value under this key to be
    // a String.
    setTitle((String)MainGui.getInstance().strings.get("key.emoze"));
    message = contactitem.message;
    MainGui gui = MainGui.getInstance();
    MessageInfoPanel newForm = this;
    newForm.attach(gui, true);
    newForm.setLayout(new FlowLayout(2));
    // Medium is the usual caption font and small the value font, but whichever setFont call comes
    // last on an item decides its font.
    Border smallFont = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Border mediumFont = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // This variable is reused for every caption, and each caption is styled right after it is
    // created.
    Label label;
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.from"))).append(":").toString()))
		    .getLayoutParams()
		    .setFont(mediumFont);
    label.getLayoutParams().setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    // the sender is only shown in mode 1
    if (MailAccountManager.getInstance().mode == 1)
	newForm.add(label);
    // The value area is built and styled in every mode, even though it is added only in mode 1.
    TextArea textArea = new TextArea(message.title, 3, 2);
    textArea.getLayoutParams().setFont(smallFont);
    textArea.getLayoutParams().setPadding(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    textArea.getLayoutParams().setFont(smallFont);
    textArea.setFocusable(false);
    textArea.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    textArea.disableEditing(false);
    // The same mode check as the caption above keeps the two shown or hidden together.
    if (MailAccountManager.getInstance().mode == 1)
	newForm.add(textArea);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.subject"))).append(":").toString()))
		    .getLayoutParams().setFont(mediumFont);
    label.getLayoutParams().setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    newForm.add(label);
    (textArea = new TextArea(message.description, 3, 2)).getLayoutParams()
	    .setPadding(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    newForm.add(textArea);
    textArea.getLayoutParams().setFont(smallFont);
    textArea.setFocusable(false);
    textArea.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    textArea.disableEditing(false);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.date"))).append(":").toString()))
		    .getLayoutParams()
		    .setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    newForm.add(label);
    label.getLayoutParams().setFont(mediumFont);
    (textArea = new TextArea(MessageTimestamp.formatDateTime(
	    message.dataBlock, true), 3, 2)).getLayoutParams().setPadding(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    textArea.getLayoutParams().setFont(smallFont);
    textArea.setFocusable(false);
    textArea.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    textArea.disableEditing(false);
    newForm.add(textArea);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.to"))).append(":").toString()))
		    .getLayoutParams()
		    .setFont(smallFont);
    label.getLayoutParams().setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    newForm.add(label);
    // This overrides the small font set when the label was created, so the To caption ends up
    // medium like the other captions.
    label.getLayoutParams().setFont(mediumFont);
    (textArea = new TextArea(ServerMessage.joinStrings(message.tags),
	    3, 3)).getLayoutParams().setPadding(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    newForm.add(textArea);
    textArea.getLayoutParams().setFont(smallFont);
    textArea.setFocusable(false);
    textArea.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    textArea.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    textArea.disableEditing(false);
    // The null check runs first so an absent array never has its length read, and the cc rows are
    // skipped for both null and empty arrays.
    if (message.categories != null && message.categories.length > 0) {
	(label = new Label(new StringBuffer(String
		.valueOf((String)MainGui.getInstance()
			.strings.get("key.cc")))
		.append(":").toString())).getLayoutParams().setFont(smallFont);
	label.getLayoutParams().setPadding(LayoutParams.TOP, 0);
	label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
	newForm.add(label);
	// Unlike the other captions, the cc caption stays in the small font.
	label.getLayoutParams().setFont(smallFont);
	(textArea = new TextArea(ServerMessage
		.joinStrings(message.categories), 3, 3)).getLayoutParams()
		.setPadding(LayoutParams.TOP, 0);
	textArea.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
	newForm.add(textArea);
	textArea.getLayoutParams().setFont(smallFont);
	textArea.setFocusable(false);
	textArea.getLayoutParams().setMargin(LayoutParams.TOP, 0);
	textArea.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
	textArea.disableEditing(false);
    }
    (label = new Label("Size:")).getLayoutParams().setFont(smallFont);
    label.getLayoutParams().setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    label.setFocusable(false);
    label.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    label.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    label.setFocusable(false);
    label.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    label.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    newForm.add(label);
    // The medium font set here replaces the small one set at creation.
    label.getLayoutParams().setFont(mediumFont);
    // The size is the length of the contact string, counted in characters.
    int i = message.contact.length();
    // Values under 1024 show in bytes and larger values in whole kilobytes through truncating
    // division: 1023 gives "1023B", 1024 gives "1KB" and 3000 gives "2KB".
    String s = i < 1024 ? (new StringBuffer()).append(i).append("B")
	    .toString() : (new StringBuffer())
	    .append(i / 1024).append("KB").toString();
    (label = new Label(s)).getLayoutParams().setPadding(LayoutParams.TOP, 0);
    label.getLayoutParams().setPadding(LayoutParams.BOTTOM, 0);
    label.setFocusable(false);
    label.getLayoutParams().setMargin(LayoutParams.TOP, 0);
    label.getLayoutParams().setMargin(LayoutParams.LEFT, 0);
    newForm.add(label);
    label.getLayoutParams().setFont(smallFont);
    // Enabled after all items are added so fields below the visible area can be reached.
    newForm.setScrollable(true);
  }
}
