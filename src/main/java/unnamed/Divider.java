package unnamed;

/**
 * A horizontal separator line across the component's width.
 */
public class Divider extends Component {

    protected String getComponentName() {
        return "Divider";
    }

    protected Dimension createRenderer() {
        return new Dimension(insetWidth(), 1 + insetHeight());
    }

    public void paint(Graphics g) {
        Factory.getInstance().getLookAndFeel().drawDivider(g, this);
    }
}
