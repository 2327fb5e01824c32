package com.obnevio.cyrilin.ble

import android.util.Log
import logging3.Timber as Logger

/**
 * Logs a line of the marker's BLE link with the 【CyriLin】【BLE】 prefix; the message is built only
 * when the priority is loggable.
 */
internal inline fun innerCyriLinSdkLog(priority: Int = Log.DEBUG, message: () -> String) {
    if (Logger.isLoggable(priority, null)) {
        Logger.log(priority, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 ${message()}")
    }
}
