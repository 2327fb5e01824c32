/*
 * Adapts a Kotlin one-argument function to WebView's untyped ValueCallback. Each value received is
 * cast to String and handed to the function.
 */
package com.obnevio.clipper;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {
    public final kotlin.jvm.functions.Function1<? super String, ?> callback;

    public StringValueCallback(kotlin.jvm.functions.Function1<? super String, ?> unaryFunction) {
        this.callback = unaryFunction;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        kotlin.jvm.functions.Function1<? super String, ?> unaryFunction = this.callback;
        // A non-String value throws ClassCastException here. A null value passes through to the
        // function as null.
        String str = (String) obj;
        int i10 = WebViewClipper.DEFAULT_VALUE;
        unaryFunction.invoke(str);
    }
}
