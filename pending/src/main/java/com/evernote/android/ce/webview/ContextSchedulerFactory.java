package com.evernote.android.ce.webview;

import android.content.Context;

import r.a.a0_2;

import s.a.a;

public final class ContextSchedulerFactory implements j.c.b {
    private final a<Context> contextProvider;
    private final a<a0_2> schedulerProvider;

    public ContextSchedulerFactory(a<Context> contextProvider, a<a0_2> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Builds a new WebViewFactory on every call. The declared type is Object, so callers must
     * cast.
     */
    @Override
    public Object get() {
        return new WebViewFactory(this.contextProvider.get(), this.schedulerProvider.get());
    }
}
