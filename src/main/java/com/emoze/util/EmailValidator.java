package com.emoze.util;

/**
 * Syntax check of a mail address: no whitespace, one '@' with text on both
 * sides, a '.' inside the domain and no "..".
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String address) {
        if (address == null || address.length() == 0) {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            char ch = address.charAt(i);
            if (ch <= ' ' || ch == '<' || ch == '>' || ch == '"' || ch == ',' || ch == ';') {
                return false;
            }
        }
        int at = address.indexOf('@');
        if (at <= 0 || at != address.lastIndexOf('@') || at == address.length() - 1) {
            return false;
        }
        if (address.indexOf("..") >= 0) {
            return false;
        }
        String domain = address.substring(at + 1);
        int dot = domain.indexOf('.');
        return dot > 0 && domain.charAt(domain.length() - 1) != '.';
    }
}
