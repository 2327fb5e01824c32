/*
 * Retries a clip once an auth cookie is resolved: onSuccess logs at INFO when loggable, then calls
 * clipPage on the stored card again with the same title and mode.
 */
package com.evernote.clipper

import android.util.Log
import auth.AuthCallback
import logging3.Timber as Logger

class ClipAuthCallback(private val card: RemindClipperCardHelper.RemindClipperCard, private val webTitle: String, private val mode: Int) : AuthCallback {

    override fun onFailure() {}

    override fun onSuccess() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "[SCAN_PEN] - RemindClipperCardHelper startClipBranch onAuthResolved, try clip again")
        }
        card.clipPage(webTitle, mode)
    }
}
