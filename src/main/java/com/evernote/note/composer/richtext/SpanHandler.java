package com.evernote.note.composer.richtext;

import android.text.Spannable;

/**
 * One implementation per span kind; SpanManager keeps them keyed by an int.
 */
public interface SpanHandler {
    /**
     * Adds a span and returns it.
     */
    public Object createSpan(Spannable spectrum, int start, int end, int bindFlags);

    /**
     * Finds a matching span in the range, or returns null.
     */
    public Object findSpan(Spannable spectrum, int start, int end);
}
