/*
 * Toggle button that keeps its own checked flag and is sized and painted through the
 * look-and-feel's toggle methods. Releasing it flips the flag before the base release runs. When
 * it fires an action, it first asks its RadioGroup, if setGroup gave it one, to select it, so
 * listeners run after the group has been updated.
 */
package unnamed;

/**
 * Button variant that belongs to a {@link unnamed.RadioGroup}.
 */
public final class RadioButtonItem extends ButtonView {
    private boolean checked;
    private RadioGroup group;

    public RadioButtonItem(String text) {
        this(text, null);
    }

    public RadioButtonItem() {
        this("");
    }

    private RadioButtonItem(String text, Image icon) {
        super(text, null);
        checked = false;
    }

    @Override
    protected final Dimension createPeer() {
        return Factory.getInstance().getLookAndFeel().getToggleSize(this);
    }

    @Override
    public final String toString() {
        return "Radio Button " + getText();
    }

    @Override
    protected final String typeName() {
        return "RadioButton";
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public final void release() {
        setChecked(!isChecked());
        super.release();
    }

    @Override
    public final void paint(Graphics g) {
        Factory.getInstance().getLookAndFeel().drawToggle(g, this, isChecked(), true);
    }

    final void setGroup(RadioGroup group) {
        this.group = group;
    }

    @Override
    final void fireActionEvent() {
        // Without a group, only the item's own flag and its listeners are involved.
        if (group != null) {
            group.select(this);
        }
        super.fireActionEvent();
    }
}
