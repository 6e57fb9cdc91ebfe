package unnamed;

/**
 * Panel used to show detailed information about a particular message.
 */
public final class MessageInfoPanel extends Form {

  private ServerMessage message;

  public MessageInfoPanel(ContactItem contactitem, LabeledItem[] fields) {
    super(fields);
    setTitle((String)MainGui.getInstance().strings.get("key.emoze"));
    message = contactitem.message;
    MainGui gui = MainGui.getInstance();
    MessageInfoPanel newForm = this;
    newForm.attachTo(gui, true);
    newForm.append(new FlowLayout(2));
    Border border = Border.create(0, 0, 8);
    Border border1 = Border.create(0, 0, 0);
    Label label;
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.from"))).append(":").toString()))
		    .getLayoutSpec()
		    .setBorder(border1);
    label.getLayoutSpec().setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    // the sender is only shown in mode 1
    if (MailAccountManager.getInstance().mode == 1)
	newForm.append(label);
    TextArea textArea = new TextArea(message.title, 3, 2);
    textArea.getLayoutSpec().setBorder(border);
    textArea.getLayoutSpec().setPadding(0, 0);
    textArea.getLayoutSpec().setPadding(2, 0);
    textArea.getLayoutSpec().setBorder(border);
    textArea.setFocusable(false);
    textArea.getLayoutSpec().setTopMargin(0);
    textArea.getLayoutSpec().setLeftMargin(0);
    textArea.setFixed(true);
    textArea.disableScrolling(false);
    if (MailAccountManager.getInstance().mode == 1)
	newForm.append(textArea);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.subject"))).append(":").toString()))
		    .getLayoutSpec().setBorder(border1);
    label.getLayoutSpec().setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    newForm.append(label);
    (textArea = new TextArea(message.description, 3, 2)).getLayoutSpec()
	    .setPadding(0, 0);
    textArea.getLayoutSpec().setPadding(2, 0);
    newForm.append(textArea);
    textArea.getLayoutSpec().setBorder(border);
    textArea.setFocusable(false);
    textArea.getLayoutSpec().setTopMargin(0);
    textArea.getLayoutSpec().setLeftMargin(0);
    textArea.setFixed(true);
    textArea.disableScrolling(false);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.date"))).append(":").toString()))
		    .getLayoutSpec()
		    .setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    newForm.append(label);
    label.getLayoutSpec().setBorder(border1);
    (textArea = new TextArea(MessageTimestamp.formatDateTime(
	    message.dataBlock, true), 3, 2)).getLayoutSpec().setPadding(0, 0);
    textArea.getLayoutSpec().setPadding(2, 0);
    textArea.getLayoutSpec().setBorder(border);
    textArea.setFocusable(false);
    textArea.getLayoutSpec().setTopMargin(0);
    textArea.getLayoutSpec().setLeftMargin(0);
    textArea.setFixed(true);
    textArea.disableScrolling(false);
    newForm.append(textArea);
    (label = new Label(new StringBuffer(String.valueOf((String)MainGui.getInstance()
		    .strings.get("key.to"))).append(":").toString()))
		    .getLayoutSpec()
		    .setBorder(border);
    label.getLayoutSpec().setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    newForm.append(label);
    label.getLayoutSpec().setBorder(border1);
    (textArea = new TextArea(ServerMessage.joinStrings(message.tags),
	    3, 3)).getLayoutSpec().setPadding(0, 0);
    textArea.getLayoutSpec().setPadding(2, 0);
    newForm.append(textArea);
    textArea.getLayoutSpec().setBorder(border);
    textArea.setFocusable(false);
    textArea.getLayoutSpec().setTopMargin(0);
    textArea.getLayoutSpec().setLeftMargin(0);
    textArea.setFixed(true);
    textArea.disableScrolling(false);
    if (message.categories != null && message.categories.length > 0) {
	(label = new Label(new StringBuffer(String
		.valueOf((String)MainGui.getInstance()
			.strings.get("key.cc")))
		.append(":").toString())).getLayoutSpec().setBorder(border);
	label.getLayoutSpec().setPadding(0, 0);
	label.getLayoutSpec().setPadding(2, 0);
	newForm.append(label);
	label.getLayoutSpec().setBorder(border);
	(textArea = new TextArea(ServerMessage
		.joinStrings(message.categories), 3, 3)).getLayoutSpec()
		.setPadding(0, 0);
	textArea.getLayoutSpec().setPadding(2, 0);
	newForm.append(textArea);
	textArea.getLayoutSpec().setBorder(border);
	textArea.setFocusable(false);
	textArea.getLayoutSpec().setTopMargin(0);
	textArea.getLayoutSpec().setLeftMargin(0);
	textArea.setFixed(true);
	textArea.disableScrolling(false);
    }
    (label = new Label("Size:")).getLayoutSpec().setBorder(border);
    label.getLayoutSpec().setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    label.setFixed(true);
    label.setFocusable(false);
    label.getLayoutSpec().setTopMargin(0);
    label.getLayoutSpec().setLeftMargin(0);
    label.setFocusable(false);
    label.getLayoutSpec().setTopMargin(0);
    label.getLayoutSpec().setLeftMargin(0);
    newForm.append(label);
    label.getLayoutSpec().setBorder(border1);
    int i = message.contact.length();
    String s = i < 1024 ? (new StringBuffer()).append(i).append("B")
	    .toString() : (new StringBuffer())
	    .append(i / 1024).append("KB").toString();
    (label = new Label(s)).getLayoutSpec().setPadding(0, 0);
    label.getLayoutSpec().setPadding(2, 0);
    label.setFocusable(false);
    label.getLayoutSpec().setTopMargin(0);
    label.getLayoutSpec().setLeftMargin(0);
    newForm.append(label);
    label.setFixed(true);
    label.getLayoutSpec().setBorder(border);
    newForm.enableCommands(true);
  }
}
