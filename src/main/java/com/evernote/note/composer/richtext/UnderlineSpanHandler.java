/*
 * Span handler for underlines. It creates an UnderlineSpan over a range and returns an existing
 * one when the shared helper says the underline spans match that range.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanHandler implements SpanHandler {

    /**
     * Creates a concrete span and returns it
     */
    @Override
    public Object createSpan(Spannable spannable, int start, int end, int bindFlags) {
        UnderlineSpan span = new UnderlineSpan();
        RichTextSpanHelper.applySpan(spannable, span, start, end, bindFlags);
        return span;
    }

    @Override
    public Object findSpan(Spannable spannable, int start, int end) {
        UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
        // Unlike the bold handler, this passes true as matchesSpans' last argument and needs no
        // style filtering.
        if (RichTextSpanHelper.matchesSpans(spannable, start, end, spans, true)) {
            return spans[0];
        } else {
            return null;
        }
    }
}
