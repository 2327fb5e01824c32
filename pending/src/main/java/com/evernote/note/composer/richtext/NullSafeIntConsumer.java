/*
 * Passes an Integer on to an optional consumer, and does nothing when no callback was given.
 */
package com.evernote.note.composer.richtext;

public final class NullSafeIntConsumer implements androidx.core.util.Consumer {
    public final androidx.core.util.Consumer callback;

    public NullSafeIntConsumer(androidx.core.util.Consumer callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        androidx.core.util.Consumer consumer = this.callback;
        // The cast happens before the null check, so a non-Integer argument throws
        // ClassCastException even when callback is null.
        Integer integer = (Integer) value;
        int i = RichTextComposerCe.DEFAULT_FLAG;
        if (consumer != null) {
            consumer.accept(integer);
        }
    }
}
