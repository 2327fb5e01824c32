/*
 * Logs the page URL, title and image held on ClipperUrlResolver after a remind check succeeds,
 * then calls the listener's onResult; the Unit argument is ignored.
 */
package com.evernote.clipper

import android.util.Log
import logging3.Timber as AppLog

internal class RemindCheckSuccessHandler constructor(
    private val listener: com.evernote.clipper.ClipperUrlResolver.ClipCheckListener
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "RemindClipperChecker success mWebUrl = ${com.evernote.clipper.ClipperUrlResolver.articleUrl}, mWebTitle = ${com.evernote.clipper.ClipperUrlResolver.pageTitle}, mWebIconUrl = ${com.evernote.clipper.ClipperUrlResolver.pageImage}")
        }
        listener.onResult()
    }
}
