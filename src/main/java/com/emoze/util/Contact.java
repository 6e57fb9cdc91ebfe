package com.emoze.util;

/**
 * One address book entry / mail address: the address and the optional
 * display name split into first word and rest.
 */
public final class Contact {

    public String email;
    public String firstName;
    public String lastName;

    /**
     * Reads "Name &lt;addr&gt;", "\"Name\" &lt;addr&gt;", "&lt;addr&gt;" or a bare address.
     * The names are null when there is no name.
     */
    public static Contact parseLine(String line) {
        Contact c = new Contact();
        String s = line == null ? "" : line.trim();
        String name = null;
        int lt = s.lastIndexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            c.email = s.substring(lt + 1, gt).trim();
            name = s.substring(0, lt).trim();
        } else {
            c.email = s;
        }
        if (name != null && name.length() >= 2 && name.charAt(0) == '"'
                && name.charAt(name.length() - 1) == '"') {
            name = name.substring(1, name.length() - 1).trim();
        }
        if (name != null && name.length() > 0) {
            int sp = name.indexOf(' ');
            if (sp < 0) {
                c.firstName = name;
            } else {
                c.firstName = name.substring(0, sp);
                String rest = name.substring(sp + 1).trim();
                c.lastName = rest.length() > 0 ? rest : null;
            }
        }
        return c;
    }

    /** "\"First Last\" &lt;email&gt;" when there is a name, otherwise the address. */
    public String toString() {
        StringBuffer name = new StringBuffer();
        if (firstName != null) {
            name.append(firstName);
        }
        if (lastName != null) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        String addr = email == null ? "" : email;
        if (name.length() == 0) {
            return addr;
        }
        StringBuffer sb = new StringBuffer();
        sb.append('"');
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch != '"') {
                sb.append(ch);
            }
        }
        sb.append("\" <").append(addr).append('>');
        return sb.toString();
    }
}
