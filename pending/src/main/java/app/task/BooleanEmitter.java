package app.task;

import fs.u_2;

public final class BooleanEmitter {
    /**
     * Emits exactly one value and then completes, so nothing more can be sent afterwards.
     */
    public static void emit(boolean value, u_2 observableEmitter) {
        observableEmitter.onNext(Boolean.valueOf(value));
        observableEmitter.onComplete();
    }
}
