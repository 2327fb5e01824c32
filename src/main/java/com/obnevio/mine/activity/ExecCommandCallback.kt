/*
 * Receives the result of a command run in a WebView and only writes the command, its value and the
 * result to the debug log.
 */
package com.obnevio.mine.activity

import android.webkit.ValueCallback
import com.evernote.ui.gallery.GalleryUtils

class ExecCommandCallback(
    private val command: String,
    private val value: String?
) : ValueCallback<String?> {

    override fun onReceiveValue(result: String?) {
        GalleryUtils.logEverRecCardDebug("callExecCommand: command=$command, value=$value, result=$result")
    }
}
