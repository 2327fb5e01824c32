/*
 * Click handler for a device row in the scanning list. It drops a click that ToastUtils2 flags as
 * repeated and otherwise passes the row's holder and the position captured at construction to
 * ScanningActivity.onDeviceClicked.
 */
package com.obnevio.everscan.ui

import android.view.View
import app.print.ToastUtils2
import logging3.Timber as Logger

private class ScanItemClickListener(
    private val listener: ScanningActivity.DeviceListAdapter,
    private val holder: ScanningActivity.DeviceHolder,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val checkTwice = ToastUtils2.isRepeatedClick
        if (checkTwice) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan checkTwice true in click list item view")
            }
            return
        }

        ScanningActivity.onDeviceClicked(listener.activity, holder, position)
    }
}
