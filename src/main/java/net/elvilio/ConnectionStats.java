/*
 * Mutable holder of connection counters and a connected flag, reached through plain getters and
 * setters with no checks. All fields start at zero or false until a setter changes them.
 */
package net.elvilio;

public class ConnectionStats {

    /**
     * No method here increments this; a caller must read, add and set it.
     */
    private int retryCount;
    /**
     * Byte totals are int and stored unchanged, so values past Integer.MAX_VALUE (2147483647) wrap
     * to negative in the caller.
     */
    private int bytesSent;
    private int bytesReceived;
    private int lastPingMillis;
    private boolean connected;

    public int getBytesSent() {
        return bytesSent;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }

    public int getLastPingMillis() {
        return lastPingMillis;
    }

    @SuppressWarnings("unused")
    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean _connected) {
        connected = _connected;
    }

    public void setBytesSent(int _bytesSent) {
        bytesSent = _bytesSent;
    }

    @SuppressWarnings("unused")
    public void setRetryCount(int _retryCount) {
        retryCount = _retryCount;
    }

    public void setBytesReceived(int _bytesReceived) {
        bytesReceived = _bytesReceived;
    }

    @SuppressWarnings("unused")
    public void setLastPingMillis(int _lastPingMillis) {
        lastPingMillis = _lastPingMillis;
    }

}
