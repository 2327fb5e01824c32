package com.evernote.note.composer.richtext;

import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * Span work shared by the span handlers (SpanManager) and the text undo actions.
 */
public final class RichTextSpanHelper {

    /** Text typed at the end of a span joins it; text typed before its start does not. */
    public static final int defaultFlags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;

    private RichTextSpanHelper() {
    }

    /**
     * Sets the span over the range (a reversed range is turned round).
     */
    public static void applySpan(Spannable text, Object span, int start, int end, int flags) {
        text.setSpan(span, Math.min(start, end), Math.max(start, end), flags);
    }

    /**
     * Whether the given spans cover the range [start, end]. With singleSpan one span has to cover all
     * of it; otherwise the spans together have to cover it without a gap. An empty range (a cursor)
     * is covered by a span that starts before it and reaches it.
     */
    public static boolean matchesSpans(Spannable text, int start, int end, Object[] spans, boolean singleSpan) {
        if (spans == null || spans.length == 0) {
            return false;
        }
        if (start == end) {
            for (Object span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                if (spanStart >= 0 && (spanStart < start || spanStart == 0) && spanEnd >= end) {
                    return true;
                }
            }
            return false;
        }
        if (singleSpan) {
            for (Object span : spans) {
                if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                    return true;
                }
            }
            return false;
        }
        // walk from start, extending the covered part with every span that begins inside it
        int covered = start;
        boolean extended = true;
        while (covered < end && extended) {
            extended = false;
            for (Object span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                if (spanStart >= 0 && spanStart <= covered && spanEnd > covered) {
                    covered = spanEnd;
                    extended = true;
                }
            }
        }
        return covered >= end;
    }

    /** Removes the links that lie inside the range. */
    public static void removeUrlSpans(Spannable text, int start, int end) {
        for (URLSpan span : text.getSpans(start, end, URLSpan.class)) {
            if (text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end) {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Removes the empty spans in the range: the ones a format toggle leaves at the cursor for the text
     * to be typed next.
     */
    public static void removeTypingSpans(Spannable text, int start, int end) {
        for (Object span : text.getSpans(start, end, Object.class)) {
            int spanStart = text.getSpanStart(span);
            if (spanStart == text.getSpanEnd(span) && spanStart >= start && spanStart <= end
                    && !(span instanceof NoCopySpan)
                    && (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0) {
                text.removeSpan(span);
            }
        }
    }

    /** Keeps the colour spans over the range on the text that replaces it. */
    public static void retainColorSpans(Spannable text, int start, int end) {
        retainSpans(text, start, end, ForegroundColorSpan.class);
        retainSpans(text, start, end, BackgroundColorSpan.class);
    }

    /** Keeps the bold/italic, underline and strike spans over the range on the text that replaces it. */
    public static void retainStyleSpans(Spannable text, int start, int end) {
        retainSpans(text, start, end, StyleSpan.class);
        retainSpans(text, start, end, UnderlineSpan.class);
        retainSpans(text, start, end, StrikethroughSpan.class);
    }

    /**
     * A span that covers the replaced range is made inclusive at the edges that touch it, so the new
     * text lands inside the span instead of collapsing it.
     */
    private static void retainSpans(Spannable text, int start, int end, Class<?> kind) {
        for (Object span : text.getSpans(start, end, kind)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart <= start && spanEnd >= end) {
                text.setSpan(span, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }
}
