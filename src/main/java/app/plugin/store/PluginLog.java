package app.plugin.store;

import android.util.Log;

import logging3.Timber;

/**
 * Stand-in for the reader-plugin SDK's log: its lines go to the app's log under their tag.
 * debugMode is handed on to the plugin's service so that it logs as verbosely as the host.
 */
public final class PluginLog {

    public static boolean debugMode = false;

    private PluginLog() {
    }

    public static void log(String tag, String msg) {
        Timber.log(Log.DEBUG, tag, null, msg);
    }

    public static void info(String tag, String msg) {
        Timber.log(Log.INFO, tag, null, msg);
    }

    public static void error(String tag, String msg) {
        Timber.log(Log.ERROR, tag, null, msg);
    }
}
