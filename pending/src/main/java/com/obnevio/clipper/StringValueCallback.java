package com.obnevio.clipper;

import android.webkit.ValueCallback;

/**
 * Passes each WebView result on to callback. The value must be a String or null, or the cast
 * throws.
 */
public final class StringValueCallback implements ValueCallback {
    public final bt.l_2 callback;

    public StringValueCallback(bt.l_2 unaryFunction) {
        this.callback = unaryFunction;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        bt.l_2 unaryFunction = this.callback;
        String str = (String) obj;
        int i10 = WebViewClipper.DEFAULT_VALUE;
        unaryFunction.invoke(str);
    }
}
