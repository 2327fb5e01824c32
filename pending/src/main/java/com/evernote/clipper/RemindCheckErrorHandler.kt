/*
 * Logs the page URL, title and image held on ClipperUrlResolver when a remind check fails, then
 * calls the listener's onResult, so a failure ends the same way as a success.
 */
package com.evernote.clipper

import android.util.Log
import logging3.Timber as AppLog

internal class RemindCheckErrorHandler constructor(
    private val listener: com.evernote.clipper.ClipperUrlResolver.ClipCheckListener
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "RemindClipperChecker error mWebUrl = ${com.evernote.clipper.ClipperUrlResolver.articleUrl}, mWebTitle = ${com.evernote.clipper.ClipperUrlResolver.pageTitle}, mWebIconUrl = ${com.evernote.clipper.ClipperUrlResolver.pageImage}")
        }
        listener.onResult()
    }
}
