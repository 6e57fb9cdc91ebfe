package unnamed;

/**
 * A button with a check mark that toggles when pressed.
 */
public class CheckBox extends ButtonView {
    private boolean checked;

    public CheckBox(String text) {
        super(text);
    }

    public boolean isChecked() {
        return checked;
    }

    public void release() {
        checked = !checked;
        super.release();
    }

    protected String getComponentName() {
        return "CheckBox";
    }

    protected Dimension createRenderer() {
        return Factory.getInstance().getLookAndFeel().getToggleSize(this);
    }

    public void paint(Graphics g) {
        Factory.getInstance().getLookAndFeel().drawToggle(g, this, checked, false);
    }
}
