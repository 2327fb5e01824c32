package com.evernote.note.composer.richtext;

/**
 * Escapes text for HTML/ENML markup (element text and quoted attribute values): the markup
 * characters become entities, and control characters XML cannot carry (all below U+0020 but tab,
 * line feed and carriage return) are left out.
 */
public final class HtmlEscaper {

    private HtmlEscaper() {
    }

    /**
     * Appends to out the escaped characters [start, start + length) of chars, or of text when
     * chars is null.
     */
    public static void escape(StringBuilder out, CharSequence text, int start, int length, char[] chars) {
        int end = start + length;
        for (int i = start; i < end; i++) {
            char ch = chars != null ? chars[i] : text.charAt(i);
            switch (ch) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r') {
                        out.append(ch);
                    }
                    break;
            }
        }
    }
}
