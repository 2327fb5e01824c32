/*
 * Receives the string result of a JavaScript evaluation and only logs it, prefixed with a fixed
 * tag, through the card debug log; the value itself is not acted on.
 */
package com.obnevio.mine.activity;

import android.webkit.ValueCallback;

import com.evernote.ui.gallery.GalleryUtils;

public final class JsBridgeVerifyCallback implements ValueCallback<String> {

    public static final JsBridgeVerifyCallback instance = new JsBridgeVerifyCallback();

    private JsBridgeVerifyCallback() {
    }

    @Override
    public final void onReceiveValue(String value) {
        GalleryUtils.logEverRecCardDebug("RecordingReviewActivity: JSBridge verification result=" + value);
    }
}
