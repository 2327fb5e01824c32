/*
 * An Rx consumer that casts the received value to Integer and runs the wrapped Runnable; with a
 * null runnable, every call does nothing.
 */
package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

public final class RunnableConsumer implements Consumer {

    public final Runnable runnable;

    @Override
    public final void accept(Object obj) {
        Runnable runnable = this.runnable;
        Integer value = (Integer) obj;
        int flag = CeNoteFragment.DEFAULT_FLAG;
        if (runnable != null) {
            runnable.run();
        }
    }

    public RunnableConsumer(Runnable runnable) {
        this.runnable = runnable;
    }
}
