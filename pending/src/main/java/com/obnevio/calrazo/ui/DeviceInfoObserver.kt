/*
 * Receives the outcome of a device-info update as a Boolean and logs success or failure. In both
 * cases it then clears the fragment's pending-sync flag.
 */
package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer
import logging3.Timber as Logger

internal class DeviceInfoObserver<T>(private val listFragment: CalraZoAudioListFragment) : Observer<Any> {

    override fun onChanged(t: Any?) {
        if (t as Boolean) {
            val logger = Logger
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[EVER_PIN] -  update device info success!")
            }
        } else {
            val logger = Logger
            if (logger.isLoggable(5, null)) {
                logger.log(5, null, null, "[EVER_PIN] -  update device info fail!")
            }
        }
        // Runs on either outcome, so a failed update does not leave the sync marked as pending.
        listFragment.setPendingSync(false)
    }
}
