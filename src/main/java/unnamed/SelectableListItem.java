/*
 * Renders list entries for a MailListScreen: renderItem reconfigures this single component for
 * each row and returns it, except for the SPACER entry, which gets a hidden empty panel. paint
 * adds the row's number icon from MailListScreen.numberIcons at the right edge, but
 * renderHighlight sets a flag that suppresses the icon until the next renderItem call.
 */
package unnamed;

final class SelectableListItem extends ListItemRenderer {
    private int index;
    private boolean rendered;

    SelectableListItem(MailListScreen owner) {
        
    }

    public final Component renderItem(AccountRef list, Object data, int index, boolean active) {
        // index and rendered are per-call state read by paint, so a row's icon reflects whichever
        // renderItem ran last.
        this.index = index;
        rendered = false;
        if (data != null) {
            LabeledItem item = (LabeledItem) data;
            if (item == AppCommands.SPACER) {
                BorderPanel filler = new BorderPanel();
                filler.setVisible(false);
                return filler;
            }

            setText(item.getLabel());
        }
        setFocused(active);
        LayoutParams prop = getLayoutParams();
        prop.setPadding(0);
        prop.setMargin(0);
        prop.setAlignment(0);
        prop.setBackgroundImage(MailListScreen.baseImage);
        if (active) {
            prop.setBackgroundImage(MailListScreen.selectedImage);
        } else {
            prop.setBackgroundImage((Image) null);
        }
        return this;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        if (!rendered && MailListScreen.numberIcons != null && MailListScreen.numberIcons.length > index && MailListScreen.numberIcons[index] != null) {
            // Example: a row at x 10, 100 pixels wide, with a 20-pixel icon draws it at 10 + 100 -
            // 20 - 3 = 87, centred vertically on the row.
            g.drawImage(MailListScreen.numberIcons[index], getX() + getWidth() - MailListScreen.numberIcons[index].getWidth() - 3,
                        getY() + (getHeight() / 2) - (MailListScreen.numberIcons[index].getHeight() / 2));
        }
    }

    public final Component renderHighlight(AccountRef list) {
        Component result = super.renderHighlight(list);
        rendered = true;
        result.getLayoutParams().setBackground(0x00FFFFFF);
        result.getLayoutParams().setBackgroundImage((Image) null);
        return result;
    }

    

}
