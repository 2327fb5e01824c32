// Stand-in for the ink control's ResultEmitter (com.evernote.eninkcontrol.model): hands one result to an
// Rx emitter and completes it.
package com.evernote.eninkcontrol.model;

import io.reactivex.ObservableEmitter;

public final class ResultEmitter {

    private ResultEmitter() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void emit(Object value, ObservableEmitter emitter) {
        emitter.onNext(value);
        emitter.onComplete();
    }

    /** Emits a result value in place of an error (such as -1 for a failed operation). */
    public static void emitResult(Object value, ObservableEmitter emitter) {
        emit(value, emitter);
    }
}
