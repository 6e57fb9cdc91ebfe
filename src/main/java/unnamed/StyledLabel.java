package unnamed;

/**
 * A Label with its own theme UIID ("StyledLabel") for emphasised texts.
 */
public class StyledLabel extends Label {

    public StyledLabel(String text) {
        super(text);
    }

    protected String getComponentName() {
        return "StyledLabel";
    }
}
