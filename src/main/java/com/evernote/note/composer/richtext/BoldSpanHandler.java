/*
 * Span handler for bold text. It creates a bold StyleSpan over a range, and when searching it
 * keeps only bold StyleSpans before asking the shared helper whether they match the range.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;

public class BoldSpanHandler implements SpanHandler {
    @Override
    public Object createSpan(Spannable spannable, int start, int end, int bindFlags) {
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        RichTextSpanHelper.applySpan(spannable, span, start, end, bindFlags);
        return span;
    }

    @Override
    public Object findSpan(Spannable spannable, int start, int end) {
        final int bindFlags = RichTextSpanHelper.defaultFlags;
        StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
        ArrayList<StyleSpan> filteredSpans = new ArrayList<StyleSpan>();
        if (spans != null) {
            for (StyleSpan span : spans) {
                // StyleSpan also carries italic and bold-italic; only exactly BOLD passes, so a
                // BOLD_ITALIC span is not counted here.
                boolean right = span.getStyle() == Typeface.BOLD;
                if (right) {
                    filteredSpans.add(span);
                }
            }
        }
        StyleSpan[] boldSpans = filteredSpans.toArray(new StyleSpan[filteredSpans.size()]);
        if (RichTextSpanHelper.matchesSpans(spannable, start, end, boldSpans, false)) {
            // The first bold span stands for the match.
            return boldSpans[0];
        } else {
            return null;
        }
    }
}
