/*
 * Wraps one of two deferred operations in a Callable. Kind 0 creates a web view from a
 * SchedulingWebViewCreator target; any other kind runs a RequestTimer task and returns Unit.
 */
package com.evernote.android.ce.webview;

import com.obnevio.everscan.tcp.RequestTimer;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class TaskCallable implements Callable {
    public final int kind;
    public final Object target;

    public TaskCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() {
        // The target is cast to match the kind, so a target of the wrong type throws
        // ClassCastException when call() runs.
        switch (this.kind) {
            case 0:
                return SchedulingWebViewCreator.createWebView((SchedulingWebViewCreator) this.target);
            default:
                RequestTimer.runTask((RequestTimer) this.target);
                return Unit.INSTANCE;
        }
    }
}
