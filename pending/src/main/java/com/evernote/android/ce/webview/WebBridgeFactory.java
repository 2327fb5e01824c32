package com.evernote.android.ce.webview;

import android.content.Context;

import fs.z_2;

import nr.b_2;

public final class WebBridgeFactory implements b_2 {
    private final ss.a_2<Context> contextProvider;
    private final ss.a_2<z_2> schedulerProvider;

    public WebBridgeFactory(ss.a_2<Context> contextProvider, ss.a_2<z_2> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Returns a new SchedulingWebViewCreator on each call, reading context and scheduler from
     * their providers every time.
     */
    @Override
    public Object get() {
        return new SchedulingWebViewCreator(this.contextProvider.get(), this.schedulerProvider.get());
    }
}
