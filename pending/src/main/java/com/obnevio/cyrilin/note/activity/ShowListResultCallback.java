/*
 * WebView value callback that logs the string result of a list display request and then dismisses
 * the activity's dialog.
 */
package com.obnevio.cyrilin.note.activity;

import android.webkit.ValueCallback;

public final class ShowListResultCallback implements ValueCallback {

    public final CyriLinExtractListActivity activity;

    public ShowListResultCallback(CyriLinExtractListActivity cyriLinExtractListActivity) {
        this.activity = cyriLinExtractListActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        CyriLinExtractListActivity activity = this.activity;
        logging3.Timber.log(android.util.Log.INFO, null, null, "showCyriLinList result:" + ((String) obj));
        // Dismissal follows the log on every result, whatever its content.
        CyriLinExtractListActivity.dismissDialog(activity);
    }
}
