/*
 * Observable source singleton that emits one Boolean.TRUE to each subscriber and does not call
 * onComplete, so any completion must come from downstream operators.
 */
package com.evernote.ui.note;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TrueSource implements ObservableOnSubscribe {

    public static final TrueSource INSTANCE = new TrueSource();

    private TrueSource() {
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        observableEmitter.onNext(Boolean.TRUE);
    }
}
