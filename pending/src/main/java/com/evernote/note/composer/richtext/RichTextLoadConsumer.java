package com.evernote.note.composer.richtext;

import com.evernote.messaging.notesoverview.TaggedDispatchConsumer;
import qb.Consumer;

/**
 * Runs DeleteScheduleCoroutine for the incoming value with the composer and passes the result to
 * callback. mainThread selects which of two schedulers delivers the result.
 */
public final class RichTextLoadConsumer implements Consumer {
    public final RichTextComposerCe composer;
    public final boolean mainThread;
    public final qb.Consumer callback;

    public RichTextLoadConsumer(RichTextComposerCe composer,
                         boolean mainThread, qb.Consumer callback) {
        this.composer = composer;
        this.mainThread = mainThread;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        int i = RichTextComposerCe.DEFAULT_FLAG;
        // value must be a String, or this cast throws ClassCastException.
        DeleteScheduleCoroutine coroutine = new DeleteScheduleCoroutine(this.composer, (String) value);
        ps.a_2.k(new io.reactivex.internal.operators.single.s_2<>(coroutine)).C(qs.a_2.c()).t((this.mainThread) ? hs.a_2.b() : qs.a_2.f()).A(new TaggedDispatchConsumer(this.callback, 13), ls.a_2.e);
    }
}
