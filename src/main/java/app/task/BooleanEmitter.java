/*
 * Sends one boolean to an emitter and then completes it, ending a single-value yes-or-no stream.
 */
package app.task;

import io.reactivex.ObservableEmitter;

public final class BooleanEmitter {
    public static void emit(boolean value, ObservableEmitter observableEmitter) {
        observableEmitter.onNext(Boolean.valueOf(value));
        observableEmitter.onComplete();
    }
}
