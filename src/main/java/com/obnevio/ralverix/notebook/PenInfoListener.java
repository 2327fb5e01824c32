package com.obnevio.ralverix.notebook;

import app.ble.pen.PenDot;

/**
 * Receives pen connection changes and updated pen info as a PenDot.
 */
public interface PenInfoListener {
    public void onConnectionChanged(boolean isConnected);

    public void onPenInfoChanged(PenDot info);

    /** Whether the pen is sending its stored (offline) data; false once that transfer ends or fails. */
    public void setOfflineMode(boolean offline);
}
