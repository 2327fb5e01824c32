package app.bluetooth;

/**
 * Told each log line of the card's Bluetooth layer (debug.DebugLog), once a listener is set with
 * DebugLog.setLogDataListener.
 */
public interface LogDataListener {

    void onLogData(String str);
}
