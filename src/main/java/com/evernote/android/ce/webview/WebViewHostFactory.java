/*
 * Dagger factory whose get() builds a new WebViewVersionProvider from a context, a WebViewCreator
 * and a scheduler. Each value is fetched from its provider at call time.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

import dagger.internal.Factory;

public final class WebViewHostFactory implements Factory {
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<WebViewCreator> configProvider;
    private final javax.inject.Provider<Scheduler> schedulerProvider;

    public WebViewHostFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<WebViewCreator> configProvider, javax.inject.Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // The factory is raw, so the result is typed Object and callers must cast it to
        // WebViewVersionProvider. A new instance is created on each call, with no caching.
        return new WebViewVersionProvider(this.contextProvider.get(), this.configProvider.get(), this.schedulerProvider.get());
    }
}
