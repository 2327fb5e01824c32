package com.evernote.util;

/**
 * Escapes text for SQL patterns.
 */
public final class SqlEscapeUtil {

    private SqlEscapeUtil() {
    }

    /**
     * The text with the LIKE wildcards % and _ and the escape character \ itself preceded by \,
     * so that it matches literally in "LIKE ? ESCAPE '\'".
     */
    public static String escapeLike(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '%' || c == '_') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }
}
