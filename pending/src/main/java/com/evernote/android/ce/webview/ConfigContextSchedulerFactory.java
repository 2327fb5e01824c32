package com.evernote.android.ce.webview;

import android.content.Context;

import r.a.a0_2;

import s.a.a;

public final class ConfigContextSchedulerFactory implements j.c.b {
    private final a<Context> contextProvider;
    /**
     * Despite its name, this field supplies the WebViewCreator passed as the second constructor
     * argument.
     */
    private final a<WebViewCreator> bridgeProvider;
    private final a<a0_2> schedulerProvider;

    public ConfigContextSchedulerFactory(a<Context> contextProvider, a<WebViewCreator> bridgeProvider, a<a0_2> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.bridgeProvider = bridgeProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Each call builds a new WebViewVersionProvider from the current field values. The result is
     * typed Object.
     */
    @Override
    public Object get() {
        return new WebViewVersionProvider(this.contextProvider.get(), this.bridgeProvider.get(), this.schedulerProvider.get());
    }
}
