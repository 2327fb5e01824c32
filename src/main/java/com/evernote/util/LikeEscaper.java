package com.evernote.util;

/**
 * Escapes text that goes into an SQL LIKE pattern, so that its '%' and '_' match themselves: each of them, and the escape
 * character '\' itself, gets a '\' before it (the queries name it with ESCAPE '\').
 */
public final class LikeEscaper {

    private LikeEscaper() {
    }

    public static String escape(String text) {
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
