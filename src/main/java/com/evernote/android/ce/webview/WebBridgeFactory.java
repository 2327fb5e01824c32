/*
 * Dagger factory whose get() builds a new SchedulingWebViewCreator on every call, using the
 * current values of the context and scheduler providers. Because Factory is used raw, callers
 * receive Object and must cast the result.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

import dagger.internal.Factory;

public final class WebBridgeFactory implements Factory {
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<Scheduler> schedulerProvider;

    public WebBridgeFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        return new SchedulingWebViewCreator(this.contextProvider.get(), this.schedulerProvider.get());
    }
}
