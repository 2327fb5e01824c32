package com.evernote.note.composer.richtext;

import com.evernote.messaging.notesoverview.TaggedDispatchConsumer;
import androidx.core.util.Consumer;

/**
 * Runs DeleteScheduleCoroutine for the incoming value with the composer and passes the result to
 * callback. mainThread selects which of two schedulers delivers the result.
 */
public final class RichTextLoadConsumer implements Consumer<String> {
    public final RichTextComposerCe composer;
    public final boolean mainThread;
    public final androidx.core.util.Consumer callback;

    public RichTextLoadConsumer(RichTextComposerCe composer,
                         boolean mainThread, androidx.core.util.Consumer callback) {
        this.composer = composer;
        this.mainThread = mainThread;
        this.callback = callback;
    }

    @Override
    public final void accept(String value) {
        int i = RichTextComposerCe.DEFAULT_FLAG;
        // value must be a String, or this cast throws ClassCastException.
        DeleteScheduleCoroutine coroutine = new DeleteScheduleCoroutine(this.composer, (String) value);
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(coroutine)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn((this.mainThread) ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.single()).subscribe(new TaggedDispatchConsumer(this.callback, 13), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
}
