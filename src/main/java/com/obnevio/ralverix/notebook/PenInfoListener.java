package com.obnevio.ralverix.notebook;

import app.ble.pen.PenDot;

/**
 * Receives pen connection changes and updated pen info as a PenDot.
 */
public interface PenInfoListener {
    public void onConnectionChanged(boolean isConnected);

    public void onPenInfoChanged(PenDot info);
}
