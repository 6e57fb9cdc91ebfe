package unnamed;

/**
 * The application's screens: built with their commands, they share the title-bar images
 * and font, the menu images and digit icons. state 0 marks the account list.
 */
public class MailListScreen extends Runnable2 {
    public static Border headerFont;
    public static Image logoTop;
    public static Image titleBar;
    public static Image baseImage;
    public static Image selectedImage;
    public static Image[] numberIcons;

    /** The model of the account list (state 0). */
    public ListModel listModel;
    /** 0 = the account list; -1 = any other screen. */
    public int state = -1;

    public MailListScreen(LabeledItem[] commands) {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    addCommand(commands[i]);
                }
            }
        }
    }

    /** Sets the command listener; showTitle says whether the screen has a title bar. */
    public void attach(EventHandler handler, boolean showTitle) {
        setCommandListener(handler);
        titleVisible = showTitle;
    }

    /** The first list of the content, or null. */
    public Component getList() {
        return findList(getContentPanel());
    }

    private static Component findList(BorderPanel panel) {
        for (int i = 0; i < panel.size(); i++) {
            Component c = panel.getComponent(i);
            if (c instanceof AccountRef) {
                return c;
            }
            if (c instanceof BorderPanel) {
                Component found = findList((BorderPanel) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void handleKeyRelease(int keyCode) {
        super.handleKeyRelease(keyCode);
        setAccountType(keyCode);
    }

    /** Called after each key release has been handled; repaints the screen. */
    public void setAccountType(int keyCode) {
        clearLayout();
    }
}
