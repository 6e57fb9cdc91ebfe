/*
 * Holds one settings value with a title, a display type code and an enabled flag, and renders it
 * as text according to its type. Type 2 treats value as an Object array of choices and indices as
 * the selected entries; types 4 and 5 show the separate intValue as hour:minute. The int
 * constructor and setIntValue keep value and intValue in step.
 */
package unnamed;

public final class Property {

    public String title = null;
    protected Object value = null;
    /**
     * MIN_VALUE stays in place when the object constructor is used.
     */
    protected int intValue = Integer.MIN_VALUE;
    protected byte type = 0;
    protected int[] indices = new int[0];
    protected boolean multiSelect;
    private boolean enabled = true;

    public Property(final String title, final Object value, final byte type) {
        this.title = title;
        this.value = value;
        this.type = type;
    }

    public Property(final String title, final int value, final byte type) {
        this.title = title;
        this.value = new Integer(value);
        this.intValue = value;
        this.type = type;
    }

    /**
     * Always creates a type 2 (choice) property.
     */
    public Property(final String title, final int[] indices,
                      final Object value, final boolean multiSelect) {
        this.title = title;
        this.indices = indices;
        this.type = 2;
        this.value = value;
        this.multiSelect = multiSelect;
    }

    /**
     * Parses the text of value rather than reading the intValue field; non-numeric text throws
     * NumberFormatException.
     */
    public final int intValue() {
        return Integer.parseInt(this.value.toString());
    }

    public final String toString() {
        try {
            switch (this.type) {
                case 1:
                case 3:
                case 7:
                    return this.value.toString();
                case 2:
                    // With nothing selected, a single space is returned instead of an empty
                    // string.
                    if (this.indices.length == 0)
                        return " ";
                    String string = "";
                    Object[] objects = (Object[]) this.value;
                    // For example, indices {0, 2} over {"a", "b", "c"} give "a, c".
                    for (int i = 0; i < this.indices.length; i++) {
                        string = string
                                + (string.length() > 0 ? ", " : "")
                                + objects[this.indices[i]];
                    }
                    return string;
                case 4:
                case 5:
                    return TimePanel.formatHour(intValue) + ":"
                            + TimePanel.formatMinute(intValue);
                case 6:
                    // mask the value with asterisks:
                    char[] chars = new char[this.value.toString().length()];
                    for (int i = 0; i < chars.length; i++)
                        chars[i] = '*';
                    return new String(chars);
                default:
                    return "ERR: undefined property type";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return " ";
        }
    }
    
    /** Sets whether the property is enabled: the settings screens pass false to grey it out. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public final boolean isEnabled(){
        return enabled;
    }
    
    public final void setIntValue(int val) {
        this.intValue = val;
        this.value = new Integer(val);
    }
    
    /**
     * Leaves intValue unchanged, so types 4 and 5 keep showing the old time.
     */
    public final void setValue(Object o) {
        this.value = o;
    }
}
