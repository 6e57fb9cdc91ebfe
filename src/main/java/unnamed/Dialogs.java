package unnamed;

/**
 * Modal message boxes: a title, a text and command buttons; show() waits until one of the
 * commands is pressed, runs it and returns it.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Shows a message box and waits for a command. type: 0 plain/question, 1 error,
     * 2 warning, 3 information (it names the box when title is empty). Null commands give
     * a single OK.
     */
    public static LabeledItem show(String title, String text, byte type, LabeledItem[] commands) {
        return show(title, text, type, commands, 0);
    }

    /** As show(), but the box also closes by itself after timeoutMs (then it returns null). */
    public static LabeledItem show(String title, String text, byte type, LabeledItem[] commands, int timeoutMs) {
        final AsyncTask dialog = new AsyncTask();
        dialog.setTitle(title != null && title.length() > 0 ? title : typeName(type));
        if (commands == null) {
            commands = new LabeledItem[] { AppCommands.ok };
        }
        for (int i = 0; i < commands.length; i++) {
            dialog.addCommand(commands[i]);
        }
        // FIRE runs the command on the left soft key
        dialog.setDefaultCommand(commands[commands.length == 2 ? 1 : 0]);

        Display2 d = Display2.getInstance();
        LayoutParams style = Factory.getInstance().getComponentStyle("TextArea");
        Border font = style.getFont();
        int lineH = font.getHeight() + 2;
        int textW = d.getWidth() - 2 * Math.max(4, d.getWidth() / 20) - style.getInset(LayoutParams.LEFT)
                - style.getInset(LayoutParams.RIGHT) - 6;
        int lines = Math.max(1, Math.min(countLines(text, font, textW), (d.getHeight() / 2) / lineH));
        TextArea body = new TextArea(text == null ? "" : text, lines, lines);
        body.disableEditing(false);
        body.setFocusable(true);
        dialog.setLayout(new BorderLayout());
        dialog.add("Center", body);

        if (timeoutMs > 0) {
            final int delay = timeoutMs;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // close now
                    }
                    Display2.getInstance().callSerially(new Runnable() {
                        public void run() {
                            dialog.close(null);
                        }
                    });
                }
            }.start();
        }
        dialog.openCentered(lines * lineH + style.getInset(LayoutParams.TOP) + style.getInset(LayoutParams.BOTTOM) + 4);
        d.waitFor(dialog);
        LabeledItem pressed = dialog.result;
        if (pressed != null) {
            pressed.onEvent(new EngineEvent(pressed));
        }
        return pressed;
    }

    private static String typeName(byte type) {
        switch (type) {
            case 1:
                return "Error";
            case 2:
                return "Warning";
            case 3:
                return "Information";
            default:
                return "";
        }
    }

    /** Number of lines text takes when wrapped at word boundaries to width pixels. */
    private static int countLines(String text, Border font, int width) {
        if (text == null || text.length() == 0) {
            return 1;
        }
        int lines = 0;
        int start = 0;
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            lines += wrappedLines(para, font, width);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        return lines;
    }

    private static int wrappedLines(String para, Border font, int width) {
        int lines = 1;
        int lineW = 0;
        int space = font.stringWidth(" ");
        int start = 0;
        while (start < para.length()) {
            int sp = para.indexOf(' ', start);
            String word = para.substring(start, sp < 0 ? para.length() : sp);
            int w = font.stringWidth(word);
            if (lineW > 0 && lineW + space + w > width) {
                lines++;
                lineW = w;
            } else {
                lineW += (lineW > 0 ? space : 0) + w;
            }
            while (lineW > width && width > 0) {
                lines++;
                lineW -= width;
            }
            if (sp < 0) {
                break;
            }
            start = sp + 1;
        }
        return lines;
    }
}
