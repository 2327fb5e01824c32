package com.evernote.android.ce.webview;

import android.content.Context;

import fs.z_2;

import nr.b_2;

public final class WebViewHostFactory implements b_2 {
    private final ss.a_2<Context> contextProvider;
    private final ss.a_2<WebViewCreator> configProvider;
    private final ss.a_2<z_2> schedulerProvider;

    public WebViewHostFactory(ss.a_2<Context> contextProvider, ss.a_2<WebViewCreator> configProvider, ss.a_2<z_2> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Each call builds a new WebViewVersionProvider, passing context, WebViewCreator and scheduler
     * in the order its constructor takes them.
     */
    @Override
    public Object get() {
        return new WebViewVersionProvider(this.contextProvider.get(), this.configProvider.get(), this.schedulerProvider.get());
    }
}
