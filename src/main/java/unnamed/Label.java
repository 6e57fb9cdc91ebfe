package unnamed;

/**
 * A text and/or an icon, aligned inside the component. Texts that are keys of the
 * Factory's string table are shown translated.
 */
public class Label extends Component {
    private String text = "";
    private Image icon;
    private int columns;

    public Label() {
    }

    public Label(String text) {
        setText(text);
    }

    public Label(Image icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        String value = text != null ? text : "";
        if (value.equals(this.text)) {
            return;
        }
        this.text = value;
        setNeedsLayout(true);
        clearLayout();
    }

    public String getText() {
        return text;
    }

    public void setIcon(Image icon) {
        if (this.icon != icon) {
            this.icon = icon;
            setNeedsLayout(true);
            clearLayout();
        }
    }

    public Image getIcon() {
        return icon;
    }

    /** Horizontal alignment of icon and text (0/1 left, 4 center, 3 right). */
    public void setAlignment(int align) {
        getLayoutParams().setAlignment(align);
        clearLayout();
    }

    /** Preferred width of at least n characters. */
    public void setColumns(int n) {
        columns = n;
        setNeedsLayout(true);
    }

    int getColumns() {
        return columns;
    }

    /** Selected (expanded) state of list rows: shown as focus. */
    public void setExpanded(boolean expanded) {
        setFocused(expanded);
    }

    protected String getComponentName() {
        return "Label";
    }

    protected Dimension createRenderer() {
        return Factory.getInstance().getLookAndFeel().getLabelSize(this);
    }

    public void paint(Graphics g) {
        paintContent(g);
    }

    /** Draws icon and text through the installed Style. */
    public void paintContent(Graphics g) {
        Factory.getInstance().getLookAndFeel().drawLabel(g, this);
    }
}
