/*
 * Applies and looks up bold StyleSpans on a Spannable for SpanHandler, leaving span placement and
 * range matching to RichTextSpanHelper.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class BoldStyleHandler implements SpanHandler {

    @Override
    public Object createSpan(Spannable text, int start, int end, int expandMode) {
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        RichTextSpanHelper.applySpan(text, boldSpan, start, end, expandMode);
        return boldSpan;
    }

    @Override
    public Object findSpan(Spannable text, int start, int end) {
        // getSpans returns StyleSpans of every style overlapping the range, so italic and other
        // non-bold ones are filtered out first.
        StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
        List<StyleSpan> bolds = new ArrayList<StyleSpan>();
        for (StyleSpan span: spans) {
            if (span.getStyle() == android.graphics.Typeface.BOLD) {
                bolds.add(span);
            }
        }

        spans = bolds.toArray(new StyleSpan[bolds.size()]);
        // When the helper accepts the bold spans for the range, the first one found is returned;
        // otherwise null.
        if (RichTextSpanHelper.matchesSpans(text, start, end, spans, false)) {
            return bolds.get(0);
        } else {
            return null;
        }
    }
}
