/*
 * Shared WebView value callback that logs the returned value at INFO with a "setbookcover result:"
 * prefix; a non-String value throws ClassCastException at the cast.
 */
package com.obnevio.cyrilin.note.activity;

import android.webkit.ValueCallback;

public final class CoverSetResultLogger implements ValueCallback {
    public static final CoverSetResultLogger instance = new CoverSetResultLogger();
    private CoverSetResultLogger() {
    }
    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        // Read only for its side effect of initializing the class.
        int ignored = CyriLinExtractListActivity.initTrigger;
        logging3.Timber.log(android.util.Log.INFO, null, null, "setbookcover result:" + result);
    }
}
