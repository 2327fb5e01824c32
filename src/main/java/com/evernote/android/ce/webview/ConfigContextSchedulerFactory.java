/*
 * Dagger factory that builds a new WebViewVersionProvider on every get() call. It pulls a fresh
 * Context, WebViewCreator and Scheduler from its three providers at that moment, not at
 * construction.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ConfigContextSchedulerFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;
    private final Provider<WebViewCreator> bridgeProvider;
    private final Provider<Scheduler> schedulerProvider;

    public ConfigContextSchedulerFactory(Provider<Context> contextProvider, Provider<WebViewCreator> bridgeProvider, Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.bridgeProvider = bridgeProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // The providers are resolved here in constructor argument order (context, creator,
        // scheduler), so whether each value is shared depends on the injected providers.
        return new WebViewVersionProvider(this.contextProvider.get(), this.bridgeProvider.get(), this.schedulerProvider.get());
    }
}
