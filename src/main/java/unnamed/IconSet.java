package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource bundle read from a text file: named images (PNG paths on the class path),
 * themes (property tables) and localisation tables.
 * Lines: "image key /path.png", "theme name", "l10n id locale", then "key=value" lines in a section.
 */
public final class IconSet {
    private final Hashtable imagePaths = new Hashtable();
    private final Hashtable images = new Hashtable();
    private final Hashtable themes = new Hashtable();
    private final Vector themeNames = new Vector();
    private final Hashtable l10n = new Hashtable();

    private IconSet() {
    }

    public static IconSet load(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("resource not found");
        }
        IconSet set = new IconSet();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            Hashtable section = null;
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c == -1) {
                    section = set.parseLine(line.toString().trim(), section);
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
        } finally {
            in.close();
        }
        return set;
    }

    /** Reads one line; returns the section that following key=value lines go to. */
    private Hashtable parseLine(String line, Hashtable section) throws IOException {
        if (line.length() == 0 || line.charAt(0) == '#') {
            return section;
        }
        String[] words = split(line);
        if (words[0].equals("image") && words.length == 3) {
            imagePaths.put(words[1], words[2]);
            return section;
        }
        if (words[0].equals("theme") && words.length == 2) {
            Hashtable table = new Hashtable();
            themes.put(words[1], table);
            themeNames.addElement(words[1]);
            return table;
        }
        if (words[0].equals("l10n") && words.length == 3) {
            Hashtable table = new Hashtable();
            l10n.put(words[1] + "/" + words[2], table);
            return table;
        }
        int eq = line.indexOf('=');
        if (eq > 0 && section != null) {
            section.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
            return section;
        }
        throw new IOException("bad resource line: " + line);
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                words.addElement(line.substring(start, i));
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    private static String unescape(String value) {
        int i = value.indexOf("\\n");
        if (i < 0) {
            return value;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        while (i >= 0) {
            sb.append(value.substring(start, i)).append('\n');
            start = i + 2;
            i = value.indexOf("\\n", start);
        }
        return sb.append(value.substring(start)).toString();
    }

    /** The image with this key (loaded on first use), or null when missing. */
    public Image getImage(String key) {
        Image img = (Image) images.get(key);
        if (img == null) {
            String path = (String) imagePaths.get(key);
            if (path == null) {
                return null;
            }
            try {
                img = Image.createImage(path);
                images.put(key, img);
            } catch (IOException e) {
                System.out.println("image " + key + " (" + path + "): " + e);
                return null;
            }
        }
        return img;
    }

    /** Names of the themes, in file order. */
    public String[] getKeys() {
        String[] names = new String[themeNames.size()];
        themeNames.copyInto(names);
        return names;
    }

    /** The property table of a theme (mutable), or null. */
    public Hashtable getTable(String theme) {
        return (Hashtable) themes.get(theme);
    }

    /** The localisation table id/locale, or null. */
    public Hashtable getString(String id, String locale) {
        return (Hashtable) l10n.get(id + "/" + locale);
    }
}
