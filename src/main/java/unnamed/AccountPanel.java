package unnamed;

import java.util.Hashtable;

/**
 * Various labels representing the account including logo, name and status
 */
public final class AccountPanel extends BorderPanel implements Listener {
  private Label emptyView;
  private Label leftPanel; // Icon
  private Label titleLabel; // Title
  private Label statusLabel; // Connection status

  private IconSet resources;

  private Image icon;

  private boolean showSeparator;
  private boolean showStatus;

  /**
   * Creates a new AccountPanel object
   * 
   * @param icons icons of the account types
   * @param defaultIcon shown when no account is bound
   * @param showDetail boolean true if the connection status is to be shown
   */
  public AccountPanel(final IconSet icons, final Image defaultIcon, boolean showDetail) {
    super.setFocusable(true);

    icon = defaultIcon;
    resources = icons;
    showStatus = showDetail;
    emptyView = new Label();
    // Near-opaque label in the highlight colour; renderHighlight returns this same instance for
    // every row.
    emptyView.getLayoutParams().setOpacity(90, true);
    emptyView.getLayoutParams().setBackground(emptyView.getLayoutParams().getHighlightColor());

    setLayout(new BorderLayout());
    leftPanel = withPadding(new Label());
    titleLabel = withPadding(new Label());
    statusLabel = withPadding(new Label());
    BorderPanel parent = new BorderPanel(new BorderLayout());
    add("West", leftPanel);
    add("Center", parent);
    parent.add("Center", titleLabel);
    parent.add("South", statusLabel);
  }

  /**
   * Makes the label transparent with padding 1, 1, 3, 1 and no margin, and returns the same label
   * so it can be used inline.
   */
  private static Label withPadding(final Label label) {
    LayoutParams layout = label.getLayoutParams();
    layout.setOpacity(0, true);
    layout.setPadding(1, 1, 3, 1);
    layout.setMargin(0, 0, 0, 0);

    return label;
  }

  public final void paint(final Graphics gfx) {
    super.paint(gfx);

    // Draw a separate line to indicate the group section.
    if (showSeparator) {
      gfx.setColor(0xC3EFF6);
      // The line starts 18 px in from the left edge and ends 36 px short of the right edge.
      gfx.drawLine(getX() + 18, getY(), getX() + getWidth() - 36, getY());
    }
  }

  /**
   * One panel draws every row, so each call must set showSeparator and the status text again. A
   * null value draws the placeholder row with the separator line and the default icon.
   */
  public final Component renderItem(AccountRef accountRef, final Object value, int index, boolean selected) {
    AccountSettings itm = (AccountSettings) value;
    Hashtable res = MainGui.getInstance().strings;

    if (itm == null) {
      showSeparator = true;
      titleLabel.setText("key.account");
      leftPanel.setIcon(icon);
    } else {
      showSeparator = false;
      titleLabel.setText(itm.label);
      leftPanel.setIcon(resources.getImage(itm.accountType + ""));

      // showStatus is only set in the constructor, so when it is false the status label is never
      // given text and stays empty.
      if (!showStatus) {
        return this;
      }

      switch (itm.protocolType) {
        case 1:
          statusLabel.setText((String) res.get("key.disconnected"));
          statusLabel.getLayoutParams().setTextColor(0xCC071E);
          return this;
        case 2:
          statusLabel.setText((String) res.get("key.connecting"));
          statusLabel.getLayoutParams().setTextColor(0x076073);
          return this;
        case 3:
          statusLabel.setText((String) res.get("key.connected"));
          statusLabel.getLayoutParams().setTextColor(0x158802);
          return this;
        case 4:
          statusLabel.setText((String) res.get("key.sleep"));
          statusLabel.getLayoutParams().setTextColor(0xCC071E);
          return this;
      }

    }

    // Reached for the null row and for any protocolType outside 1 to 4. Clearing the text keeps
    // the previous row's status from showing here.
    statusLabel.setText("");
    return this;
  }

  public final Component renderHighlight(AccountRef accountRef) {
    return emptyView;
  }
}
