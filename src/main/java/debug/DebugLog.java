package debug;

import logging3.Timber;

/**
 * Debug lines of the card's Bluetooth layer, written to the app's log at debug level.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String msg) {
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "[PNote] " + msg);
        }
    }
}
