package unnamed;

/**
 * Draws a row of a settings list: the setting's name over its current value, greyed out
 * when the setting cannot be changed.
 */
public final class ScrollListener extends BorderPanel implements Listener {
    private final Label title = new Label("");
    private final Label value = new Label("");

    public ScrollListener() {
        super(new BorderLayout());
        LayoutParams p = getLayoutParams();
        p.setPadding(2, 2, 4, 4);
        p.setOpacity(0, true);
        title.getLayoutParams().setOpacity(0, true);
        title.getLayoutParams().setPadding(0);
        value.getLayoutParams().setOpacity(0, true);
        value.getLayoutParams().setPadding(0);
        value.getLayoutParams().setMargin(LayoutParams.LEFT, 8);
        add("Center", title);
        add("South", value);
    }

    public Component renderItem(AccountRef list, Object item, int index, boolean selected) {
        Property property = (Property) item;
        title.setText(property == null ? "" : property.title);
        value.setText(property == null ? "" : property.toString());
        boolean enabled = property == null || property.isEnabled();
        title.getLayoutParams().setTextColor(selected ? 0xFFFFFF : enabled ? 0x000000 : 0x999999);
        value.getLayoutParams().setTextColor(selected ? 0xDDEEFF : enabled ? 0x076073 : 0x999999);
        LayoutParams p = getLayoutParams();
        p.setBackground(p.getHighlightColor());
        p.setOpacity(selected ? 255 : 0, true);
        return this;
    }

    public Component renderHighlight(AccountRef list) {
        return null;
    }
}
