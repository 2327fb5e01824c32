package debug;

import app.bluetooth.LogDataListener;
import logging3.Timber;

/**
 * Debug lines of the card's Bluetooth layer, written to the app's log at debug level and given to the
 * LogDataListener set, if any.
 */
public final class DebugLog {

    private DebugLog() {
    }

    private static volatile LogDataListener logDataListener;

    /** Each later line is also given to listener (null: the lines go to the app's log only). */
    public static void setLogDataListener(LogDataListener listener) {
        logDataListener = listener;
    }

    public static void log(String msg) {
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "[PNote] " + msg);
        }
        LogDataListener listener = logDataListener;
        if (listener != null) {
            listener.onLogData(msg);
        }
    }
}
