/*
 * Handlers registered under integer keys create or detect formatting spans, and the spans they
 * return are recorded per key. That record drives which toolbar buttons look activated. findSpans
 * rebuilds it from the text and startSpan adds to it, so updateActivation reflects the current
 * state only after one of them has run.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;

import java.util.HashMap;
import java.util.Map;

import logging2.Logger2;

/**
 * Keeps the registered span handlers by key and the spans found or started for each key.
 */
public class SpanManager {
    protected static final Logger2 log = Logger2.forTag(SpanManager.class.getSimpleName());
    private Map<Integer, SpanHandler> spanMakers = new HashMap<Integer, SpanHandler>(4);
    private Map<Integer, Object> appliedSpans = new HashMap(4);

    public void clearSpans() {
        appliedSpans.clear();
    }

    public void registerSpanMaker(SpanHandler maker, int key) {
        spanMakers.put(key, maker);
    }

    public void updateActivation(RichTextBarController controller) {
        // Keys 1, 2, 3 and 6 drive the bold, italic, underline and link buttons; a key with no
        // recorded span deactivates its button.
        controller.boldButton.setActivated(isActivated(1));
        controller.italicButton.setActivated(isActivated(2));
        controller.underlineButton.setActivated(isActivated(3));
        controller.linkButton.setActivated(isActivated(6));
    }

    public void startSpan(int event, Spannable spectrum, int start, int end) {
        try {
            // An unregistered key returns null from get; the resulting exception is logged and
            // swallowed instead of thrown.
            Object span = spanMakers.get(event).createSpan(spectrum, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (span != null) {
                appliedSpans.put(event, span);
            }
        } catch (Exception e) {
            log.error("startSpan::error=" + e, e);
        }
    }

    protected boolean isActivated(int event) {
        return appliedSpans.containsKey(event);
    }

    /**
     * Collects, per registered handler, the span found over the range.
     */
    public void findSpans(Spannable spectrum, int start, int end) {
        try {
            // Reversed ranges such as 8..3 are swapped to 3..8, so handlers always see start no
            // greater than end.
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }
            // Cleared first so a key with no match in this range stops reading as activated.
            appliedSpans.clear();
            for (Map.Entry<Integer, SpanHandler> entry : spanMakers.entrySet()) {
                Object found = entry.getValue().findSpan(spectrum, start, end);
                if (found != null) {
                    appliedSpans.put(entry.getKey(), found);
                }
            }
        } catch (Exception e) {
            log.error("resetSpans::error=" + e, e);
        }
    }
}
