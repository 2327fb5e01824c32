/*
 * Dagger factory that builds a new WebViewFactory on each get() call, using the Context and
 * Scheduler its two providers supply at that moment; nothing is cached between calls.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ContextSchedulerFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;
    private final Provider<Scheduler> schedulerProvider;

    public ContextSchedulerFactory(Provider<Context> contextProvider, Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        return new WebViewFactory(this.contextProvider.get(), this.schedulerProvider.get());
    }
}
