/*
 * Callbacks for a pen dot turning on or off, and for the pen's busy state changing.
 */
package com.obnevio.ralverix.notebook;

public interface PenStateListener {
    void onPenStateChanged(app.ble.pen.PenDot penDot, boolean isOn);
    void onPenBusyChanged(boolean busy);
}
