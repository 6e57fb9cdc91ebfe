package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

/**
 * A screen: a title bar, a content area (which scrolls when marked scrollable and taller
 * than the screen) and a soft-key bar showing its commands. It routes the keys: the soft
 * keys to the commands (a "Menu" soft key when there are more than two), UP/DOWN to move
 * the focus, FIRE and the other keys to the focused component, or to the list when
 * nothing is focusable.
 */
public class Runnable2 extends BorderPanel {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    private static final int NO_KEY = Integer.MIN_VALUE;
    private static final LabeledItem MENU_SELECT = new LabeledItem("Select", 0, (byte) 0);
    private static final LabeledItem MENU_CANCEL = new LabeledItem("Cancel", 0, (byte) 0);

    private final ContentPane content = new ContentPane();
    private final Label titleLabel = new Label("");
    private Component header = titleLabel;
    private final BorderPanel footer = new BorderPanel(new BorderLayout());
    private final Label leftSoft = new Label("");
    private final Label rightSoft = new Label("");
    private final Vector commands = new Vector();
    private EventHandler commandListener;
    private LabeledItem defaultCommand;
    private Component extra;
    private Component focused;
    private int armedKey = NO_KEY;
    boolean titleVisible = true;
    /** Margins of the frame (dialogs); the soft-key bar stays at the bottom of the screen. */
    int marginTop;
    int marginBottom;
    int marginLeft;
    int marginRight;
    /** Whether the title bar takes the app's logo, gradient and header font. */
    boolean decorated = true;

    public Runnable2() {
        super.setLayout(new ScreenLayout());
        titleLabel.setLayout(Factory.getInstance().getComponentStyle("Title"));
        footer.setLayout(Factory.getInstance().getComponentStyle("SoftButton"));
        leftSoft.setLayout(Factory.getInstance().getComponentStyle("SoftButton"));
        rightSoft.setLayout(Factory.getInstance().getComponentStyle("SoftButton"));
        footer.add("West", leftSoft);
        footer.add("East", rightSoft);
        footer.setVisible(false);
        super.add(null, header);
        super.add(null, content);
        super.add(null, footer);
    }

    protected String getComponentName() {
        return "Form";
    }

    /** Lays out the title bar, the content and the soft-key bar of this screen. */
    private static final class ScreenLayout extends Layout {
        void layoutContainer(BorderPanel parent) {
            ((Runnable2) parent).layoutFrame();
        }

        Dimension getPreferredSize(BorderPanel parent) {
            return new Dimension(Display2.getInstance().getWidth(), Display2.getInstance().getHeight());
        }
    }

    /** The content area; it scrolls (with a scrollbar) only when the screen is scrollable. */
    private static final class ContentPane extends BorderPanel {
        boolean canScrollY() {
            return isScrollContent() && super.canScrollY();
        }
    }

    void layoutFrame() {
        int w = getWidth();
        int h = getHeight();
        int footH = footer.isVisible() ? footer.getPreferredSize().getHeight() : 0;
        footer.setX(0);
        footer.setY(h - footH);
        footer.setSize(w, footH);
        int left = marginLeft;
        int top = marginTop;
        int frameW = Math.max(0, w - marginLeft - marginRight);
        int bottom = Math.min(h - marginBottom, h - footH);
        int headH = header.isVisible() ? header.getPreferredSize().getHeight() : 0;
        header.setX(left);
        header.setY(top);
        header.setSize(frameW, headH);
        content.setX(left);
        content.setY(top + headH);
        content.setSize(frameW, Math.max(0, bottom - top - headH));
    }

    /** Top of the frame and its height (dialogs paint their box there). */
    int frameTop() {
        return header.getY();
    }

    int frameHeight() {
        return content.getY() + content.getHeight() - header.getY();
    }

    // ---- building and showing ----

    /** Makes this the current screen. */
    public void show() {
        prepare();
        build();
        Display2.getInstance().show(this);
        start();
    }

    public void prepare() {
        onPrepare();
    }

    /** Updates the title bar and the soft keys, then lays the screen out again. */
    public void build() {
        if (header == titleLabel && decorated) {
            LayoutParams p = titleLabel.getLayoutParams();
            if (MailListScreen.headerFont != null) {
                p.setFont(MailListScreen.headerFont);
            }
            p.setBackgroundImage(MailListScreen.titleBar);
            if (MailListScreen.titleBar != null) {
                // the light bar image replaces the title colour: write in that colour
                p.setTextColor(Factory.getInstance().getComponentStyle("Title").bgColor);
            }
            titleLabel.setIcon(MailListScreen.logoTop);
        }
        updateTitleBar();
        updateMenu();
        setNeedsLayout(true);
    }

    public void start() {
        if (!isValidFocus(focused)) {
            setFocus(firstFocus());
        }
        onStart();
    }

    /** Called before the screen is shown. */
    protected void onPrepare() {
    }

    /** Called after the screen is shown. */
    protected void onStart() {
    }

    public void setTitle(String title) {
        titleLabel.setText(title == null ? "" : title);
        updateTitleBar();
    }

    /** The title bar shows when wanted and when the default one has a text or logo. */
    private void updateTitleBar() {
        boolean empty = header == titleLabel && titleLabel.getText().length() == 0 && titleLabel.getIcon() == null;
        header.setVisible(titleVisible && !empty);
    }

    public Component getHeader() {
        return header;
    }

    public void setHeader(Component c) {
        if (c == null) {
            c = titleLabel;
        }
        super.remove(header);
        header = c;
        super.add(null, c);
        setNeedsLayout(true);
    }

    public Component getFooter() {
        return footer;
    }

    /** The layout of the content area. */
    public void setLayout(Layout layout) {
        content.setLayout(layout);
    }

    public void add(String constraint, Component c) {
        content.add(constraint, c);
    }

    /** Puts c below the content (replacing the one set before). */
    public void setContent(Component c) {
        if (extra != null) {
            content.remove(extra);
        }
        extra = c;
        content.add(c);
    }

    public BorderPanel getContentPanel() {
        return content;
    }

    /** Long forms: the content scrolls when it is taller than the screen. */
    public void setScrollable(boolean scrollable) {
        super.setScrollable(scrollable);
        content.setScrollable(scrollable);
    }

    /** Lays the screen out again and repaints it. */
    public void invalidate() {
        dropSizes(content);
        setNeedsLayout(true);
        clearLayout();
    }

    private static void dropSizes(BorderPanel panel) {
        for (int i = 0; i < panel.size(); i++) {
            Component c = panel.getComponent(i);
            c.setNeedsLayout(true);
            if (c instanceof BorderPanel) {
                dropSizes((BorderPanel) c);
            }
        }
    }

    // ---- commands ----

    public void addCommand(LabeledItem cmd) {
        commands.addElement(cmd);
        updateMenu();
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        updateMenu();
    }

    public int getCommandCount() {
        return commands.size();
    }

    /** The single listener told about every command pressed on this screen. */
    public void setCommandListener(EventHandler listener) {
        commandListener = listener;
    }

    /** The command FIRE runs when the focused component does not take it. */
    public void setDefaultCommand(LabeledItem item) {
        defaultCommand = item;
    }

    /** Shows the current commands on the soft keys. */
    public void updateMenu() {
        LabeledItem left = softCommand(SOFT_LEFT);
        LabeledItem right = softCommand(SOFT_RIGHT);
        leftSoft.setText(commands.size() > 2 ? "Menu" : left == null ? "" : left.getLabel());
        rightSoft.setText(right == null ? "" : right.getLabel());
        boolean visible = commands.size() > 0;
        if (footer.isVisible() != visible) {
            footer.setVisible(visible);
            setNeedsLayout(true);
        }
        clearLayout();
    }

    /**
     * The command on a soft key: one command goes left; with two, the second goes left and
     * the first right; with more, the first goes right and the left key opens the menu.
     */
    private LabeledItem softCommand(int key) {
        int n = commands.size();
        if (n == 0) {
            return null;
        }
        if (key == SOFT_LEFT) {
            return n == 1 ? (LabeledItem) commands.elementAt(0) : n == 2 ? (LabeledItem) commands.elementAt(1) : null;
        }
        return n >= 2 ? (LabeledItem) commands.elementAt(0) : null;
    }

    /** Runs a pressed command: its own action, then the screen's command listener. */
    void fireCommand(LabeledItem cmd) {
        EngineEvent event = new EngineEvent(cmd);
        cmd.onEvent(event);
        if (commandListener != null) {
            commandListener.onEvent(event);
        }
    }

    /** Shows the command menu and runs the command chosen in it. */
    private void openMenu() {
        Vector items = new Vector();
        for (int i = 1; i < commands.size(); i++) {
            items.addElement(commands.elementAt(i));
        }
        if (MailListScreen.selectedImage == null) {
            MailListScreen.selectedImage = InboxItemView.selectedImage;
        }
        CommandMenu menu = new CommandMenu(items, this instanceof MailListScreen ? (MailListScreen) this : null);
        LabeledItem chosen = MainGui.showMenu(this, menu);
        if (chosen == MENU_SELECT) {
            chosen = (LabeledItem) menu.list.getSelectedItem();
        }
        if (chosen != null && chosen != MENU_CANCEL && chosen != AppCommands.SPACER) {
            fireCommand(chosen);
        }
    }

    /** The menu of a screen's commands: a list picked with FIRE, Select or a digit key. */
    static final class CommandMenu extends AsyncTask implements EventHandler {
        final AccountRef list;

        CommandMenu(Vector items, MailListScreen owner) {
            Object[] array = new Object[items.size()];
            items.copyInto(array);
            list = new AccountRef(new ItemModel(array));
            list.setRenderer(new SelectableListItem(owner));
            list.setStyle(4);
            list.setListener(this);
            setTitle("Menu");
            setLayout(new BorderLayout());
            add("Center", list);
            addCommand(MENU_CANCEL);
            addCommand(MENU_SELECT);
        }

        public void onEvent(EngineEvent event) {
            close((LabeledItem) list.getSelectedItem());
        }

        public void handleKeyPress(int keyCode) {
            if (keyCode < '0' || keyCode > '9') {
                super.handleKeyPress(keyCode);
            }
        }

        public void handleKeyRelease(int keyCode) {
            if (keyCode >= '0' && keyCode <= '9') {
                int index = keyCode == '0' ? 9 : keyCode - '1';
                if (index < list.getCount()) {
                    close((LabeledItem) list.getItems().getItem(index));
                }
                return;
            }
            super.handleKeyRelease(keyCode);
        }
    }

    // ---- focus and keys ----

    private boolean isValidFocus(Component c) {
        if (c == null || !c.isFocusable()) {
            return false;
        }
        for (BorderPanel p = c.getParent(); p != null; p = p.getParent()) {
            if (p == content) {
                return true;
            }
        }
        return false;
    }

    /** The components UP/DOWN move the focus over, top to bottom. */
    private Vector focusTargets() {
        Vector targets = new Vector();
        collect(content, targets, null);
        for (int i = 1; i < targets.size(); i++) {
            Component c = (Component) targets.elementAt(i);
            int j = i;
            while (j > 0 && before(c, (Component) targets.elementAt(j - 1))) {
                targets.setElementAt(targets.elementAt(j - 1), j);
                j--;
            }
            targets.setElementAt(c, j);
        }
        return targets;
    }

    private static boolean before(Component a, Component b) {
        int ay = a.getAbsoluteY();
        int by = b.getAbsoluteY();
        return ay < by || (ay == by && a.getAbsoluteX() < b.getAbsoluteX());
    }

    private static void collect(BorderPanel panel, Vector targets, Vector lists) {
        for (int i = 0; i < panel.size(); i++) {
            Component c = panel.getComponent(i);
            if (!c.isVisible()) {
                continue;
            }
            if (c instanceof AccountRef) {
                if (lists != null) {
                    lists.addElement(c);
                } else if (c.isFocusable() && !((AccountRef) c).isHorizontal()) {
                    targets.addElement(c);
                }
            } else if (c.isFocusable()) {
                if (targets != null) {
                    targets.addElement(c);
                }
            } else if (c instanceof BorderPanel) {
                collect((BorderPanel) c, targets, lists);
            }
        }
    }

    /** The lists of the content (they get the keys when nothing is focused). */
    private Vector lists() {
        Vector lists = new Vector();
        collect(content, null, lists);
        return lists;
    }

    /** The vertical list that takes UP/DOWN/FIRE when nothing is focused: the tallest. */
    private AccountRef mainList() {
        Vector lists = lists();
        AccountRef best = null;
        for (int i = 0; i < lists.size(); i++) {
            AccountRef list = (AccountRef) lists.elementAt(i);
            if (!list.isHorizontal() && (best == null || list.getHeight() > best.getHeight())) {
                best = list;
            }
        }
        return best;
    }

    private Component firstFocus() {
        Vector targets = focusTargets();
        return targets.size() > 0 ? (Component) targets.elementAt(0) : null;
    }

    private void setFocus(Component c) {
        if (focused != null && focused != c) {
            focused.setFocused(false);
        }
        focused = c;
        if (c != null) {
            c.setFocused(true);
        } else {
            AccountRef list = mainList();
            if (list != null) {
                list.setFocused(true);
            }
        }
    }

    /** Moves the focus to the next (delta 1) or previous (-1) component; false at the end. */
    private boolean moveFocus(int delta) {
        Vector targets = focusTargets();
        int index = targets.indexOf(focused) + delta;
        if (index < 0 || index >= targets.size()) {
            return false;
        }
        setFocus((Component) targets.elementAt(index));
        return true;
    }

    /** Scrolls a scrollable content without focusable components; false when it cannot. */
    private boolean scrollContent(int delta) {
        int max = content.getPreferredSize().getHeight() - content.getHeight();
        if (!content.isScrollContent() || max <= 0) {
            return false;
        }
        int step = Math.max(content.getHeight() / 4, 1);
        int y = Math.max(0, Math.min(max, content.getScrollY() + delta * step));
        if (y == content.getScrollY()) {
            return false;
        }
        content.setScrollY(y);
        clearLayout();
        return true;
    }

    private static int gameAction(int keyCode) {
        return keyCode == -5 ? Canvas.FIRE : Display2.getInstance().getGameAction(keyCode);
    }

    public void handleKeyPress(int keyCode) {
        armedKey = keyCode;
        if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
            return;
        }
        if (!isValidFocus(focused)) {
            setFocus(firstFocus());
        }
        int action = gameAction(keyCode);
        boolean vertical = action == Canvas.UP || action == Canvas.DOWN;
        int delta = action == Canvas.UP ? -1 : 1;
        Component f = focused;
        if (f != null && !f.handlesInput() && isValidFocus(f.nextFocus(action))) {
            setFocus(f.nextFocus(action));
            return;
        }
        if (f == null) {
            if (vertical && scrollContent(delta)) {
                return;
            }
            Vector lists = lists();
            AccountRef main = mainList();
            for (int i = 0; i < lists.size(); i++) {
                AccountRef list = (AccountRef) lists.elementAt(i);
                if (list.isHorizontal() ? (action == Canvas.LEFT || action == Canvas.RIGHT) : list == main) {
                    list.handleKeyPress(keyCode);
                }
            }
            return;
        }
        if (vertical) {
            if (f.handlesInput()) {
                f.handleKeyPress(keyCode);
            } else if (f instanceof AccountRef && ((AccountRef) f).moveSelection(delta)) {
                return;
            } else if (!moveFocus(delta) && !scrollContent(delta)) {
                f.handleKeyPress(keyCode);
            }
            return;
        }
        if ((action == Canvas.LEFT || action == Canvas.RIGHT) && f instanceof AccountRef) {
            Vector lists = lists();
            for (int i = 0; i < lists.size(); i++) {
                AccountRef list = (AccountRef) lists.elementAt(i);
                if (list.isHorizontal()) {
                    list.handleKeyPress(keyCode);
                }
            }
            return;
        }
        f.handleKeyPress(keyCode);
    }

    public void handleKeyRelease(int keyCode) {
        if (armedKey != keyCode) {
            return;
        }
        armedKey = NO_KEY;
        if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
            if (keyCode == SOFT_LEFT && commands.size() > 2) {
                openMenu();
            } else {
                LabeledItem cmd = softCommand(keyCode);
                if (cmd != null) {
                    fireCommand(cmd);
                }
            }
            return;
        }
        Component f = isValidFocus(focused) ? focused : null;
        if (gameAction(keyCode) == Canvas.FIRE) {
            if (f instanceof ButtonView) {
                ((ButtonView) f).release();
            } else if (f != null && f.isScrollable()) {
                f.refresh();
            } else if (f instanceof AccountRef) {
                f.handleKeyRelease(keyCode);
            } else {
                AccountRef list = f == null ? mainList() : null;
                if (list != null && list.isEnabled() && list.getCount() > 0) {
                    list.handleKeyRelease(keyCode);
                } else {
                    if (f != null) {
                        f.handleKeyRelease(keyCode);
                    }
                    if (defaultCommand != null) {
                        fireCommand(defaultCommand);
                    }
                }
            }
            return;
        }
        if (f != null) {
            f.handleKeyRelease(keyCode);
        } else {
            Vector lists = lists();
            for (int i = 0; i < lists.size(); i++) {
                ((Component) lists.elementAt(i)).handleKeyRelease(keyCode);
            }
        }
    }
}
