package com.evernote.messaging;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * An input filter that keeps a text within a byte budget counted as the text will be sent: each
 * character as the replacer encodes it (for example "&#233;" for an accented letter), else as its
 * UTF-8 bytes. Input that would pass the budget is cut where it stops fitting. With replaceInText the
 * accepted input is also written in its encoded form; otherwise the text keeps what was typed.
 */
public class AudioFileHelper implements InputFilter {

    /** The encoded form of a character, given the character after it (0 at the end); null keeps it as it is. */
    public interface CharReplacer {
        char[] replace(char input, char next);
    }

    private final int maxBytes;
    private final boolean replaceInText;
    private final CharReplacer replacer;

    public AudioFileHelper(int maxBytes, boolean replaceInText, CharReplacer replacer) {
        this.maxBytes = maxBytes;
        this.replaceInText = replaceInText;
        this.replacer = replacer;
    }

    /** The bytes the text takes once encoded. */
    public int encodedLength(CharSequence text) {
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            bytes += encodedChar(text, i, text.length()).getBytes(StandardCharsets.UTF_8).length;
        }
        return bytes;
    }

    private String encodedChar(CharSequence text, int index, int end) {
        char c = text.charAt(index);
        char next = index + 1 < end ? text.charAt(index + 1) : 0;
        char[] replaced = replacer == null ? null : replacer.replace(c, next);
        if (replaced != null) {
            return new String(replaced);
        }
        if (Character.isHighSurrogate(c) && Character.isLowSurrogate(next)) {
            // The pair's 4 bytes are counted on its first half, the second half then counts none.
            return new String(new char[]{c, next});
        }
        if (Character.isLowSurrogate(c) && index > 0 && Character.isHighSurrogate(text.charAt(index - 1))) {
            return "";
        }
        return String.valueOf(c);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int used = encodedLength(dest.subSequence(0, dstart)) + encodedLength(dest.subSequence(dend, dest.length()));
        int available = maxBytes - used;
        if (available <= 0) {
            return "";
        }
        int fit = start;
        int bytes = 0;
        while (fit < end) {
            String piece = encodedChar(source, fit, end);
            int pieceBytes = piece.getBytes(StandardCharsets.UTF_8).length;
            if (bytes + pieceBytes > available) {
                break;
            }
            bytes += pieceBytes;
            fit++;
        }
        // A surrogate pair is kept whole or not at all.
        if (fit > start && fit < end && Character.isHighSurrogate(source.charAt(fit - 1))) {
            fit--;
        }
        if (replaceInText) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < fit; i++) {
                kept.append(encodedChar(source, i, end));
            }
            return kept.toString();
        }
        return fit == end ? null : source.subSequence(start, fit);
    }
}
