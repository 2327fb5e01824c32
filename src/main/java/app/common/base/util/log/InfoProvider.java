package app.common.base.util.log;

import android.util.Log;

import logging3.Timber;

/**
 * Stand-in for the reader-plugin SDK's status log: the launcher's messages go to the app's log
 * under the plugin's tag.
 */
public final class InfoProvider {

    private static final String TAG = "iReaderPro-plugin";

    private InfoProvider() {
    }

    public static void info(String msg) {
        Timber.log(Log.INFO, TAG, null, msg);
    }

    public static void error(String msg) {
        Timber.log(Log.ERROR, TAG, null, msg);
    }
}
