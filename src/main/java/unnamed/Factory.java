package unnamed;

import java.util.Hashtable;

/**
 * The UI manager: holds the installed look (Style), the theme properties and the string table,
 * and builds the initial style of each component kind (UIID) from the theme.
 */
public final class Factory {
    private static final Factory INSTANCE = new Factory();

    private Style lookAndFeel = new Style();
    private Hashtable strings = new Hashtable();
    private Hashtable theme = new Hashtable();

    private Factory() {
    }

    public static Factory getInstance() {
        return INSTANCE;
    }

    public void setTheme(Style look) {
        lookAndFeel = look;
    }

    public Style getLookAndFeel() {
        return lookAndFeel;
    }

    /** Localisation table: label texts that are keys in it are shown translated. */
    public void setStrings(Hashtable table) {
        strings = table != null ? table : new Hashtable();
    }

    /** Theme properties "<UIID>.<attr>" or bare "<attr>". */
    public void setDefaults(Hashtable props) {
        theme = props != null ? props : new Hashtable();
    }

    String localize(String text) {
        if (text == null) {
            return "";
        }
        Object value = strings.get(text);
        return value instanceof String ? (String) value : text;
    }

    /** The header given to dialogs that have none: a title bar. */
    public Component createHeader() {
        Label title = new Label("");
        title.setLayout(getComponentStyle("Title"));
        return title;
    }

    /** A fresh style for the given UIID, from the theme. */
    public LayoutParams getComponentStyle(String uiid) {
        LayoutParams p = new LayoutParams();
        p.fgColor = color(uiid, "fgColor", 0x000000);
        p.bgColor = color(uiid, "bgColor", 0xFFFFFF);
        p.fgSelectionColor = color(uiid, "fgSelectionColor", p.fgColor);
        p.bgSelectionColor = color(uiid, "bgSelectionColor", 0x82CEDE);
        p.setOpacity(number(prop(uiid, "transparency"), isOpaqueKind(uiid) ? 255 : 0), false);
        int[] sides = sides(prop(uiid, "padding"), 2);
        p.setPadding(sides[0], sides[1], sides[2], sides[3]);
        sides = sides(prop(uiid, "margin"), 0);
        p.setMargin(sides[0], sides[1], sides[2], sides[3]);
        Object font = prop(uiid, "font");
        if (font instanceof Border) {
            p.setFont((Border) font);
        }
        return p;
    }

    private static boolean isOpaqueKind(String uiid) {
        return "Form".equals(uiid) || "Dialog".equals(uiid) || "Menu".equals(uiid) || "TextArea".equals(uiid)
                || "Title".equals(uiid) || "SoftButton".equals(uiid);
    }

    private Object prop(String uiid, String attr) {
        Object value = theme.get(uiid + "." + attr);
        return value != null ? value : theme.get(attr);
    }

    private int color(String uiid, String attr, int fallback) {
        Object value = prop(uiid, attr);
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim(), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                System.out.println("bad colour " + uiid + "." + attr + ": " + value);
            }
        }
        return fallback;
    }

    private static int number(Object value, int fallback) {
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                System.out.println("bad number: " + value);
            }
        }
        return fallback;
    }

    /** "top,bottom,left,right" (or one value for all sides). */
    private static int[] sides(Object value, int fallback) {
        int[] result = { fallback, fallback, fallback, fallback };
        if (!(value instanceof String)) {
            return result;
        }
        String s = (String) value;
        int index = 0;
        int start = 0;
        while (index < 4 && start <= s.length()) {
            int comma = s.indexOf(',', start);
            int end = comma < 0 ? s.length() : comma;
            result[index++] = number(s.substring(start, end), fallback);
            if (comma < 0) {
                break;
            }
            start = comma + 1;
        }
        if (index == 1) {
            result[1] = result[2] = result[3] = result[0];
        }
        return result;
    }
}
