package com.evernote.note.composer.richtext;

import com.evernote.messaging.notesoverview.TaggedDispatchConsumer;
import androidx.core.util.Consumer;

/**
 * Takes CE's RESOURCES answer: off the main thread the composer rebuilds its attachments from it
 * (parseResources), then the JSON goes on to callback. mainThread selects which of two schedulers
 * delivers the result.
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
        // Off the main thread the composer's attachments are rebuilt from CE's resources; the JSON goes on to callback.
        java.util.concurrent.Callable<String> coroutine = () -> { composer.parseResources(value); return value != null ? value : "undefined"; };
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(coroutine)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn((this.mainThread) ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.single()).subscribe(new TaggedDispatchConsumer(this.callback, 13), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
}
