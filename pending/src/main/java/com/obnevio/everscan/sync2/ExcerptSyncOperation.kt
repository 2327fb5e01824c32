/*
 * Saves one excerpt from the device as a note and reports it as a single EXCERPT completion bean.
 * The listener sends success and error through the same callback, differing only in the message,
 * and then marks the operation complete.
 */
package com.obnevio.everscan.sync2

import logging3.Timber as b
import android.util.Log
import com.obnevio.everscan.ScanType
import com.obnevio.everscan.bean.Excerpt
import com.obnevio.everscan.material.ScanExcerptSaver
import com.obnevio.everscan.material.ScanExcerptUtil
import com.obnevio.everscan.material.ScanSaveListener

class ExcerptSyncOperation(
    private val except: Excerpt,
    id: String
) : BaseSyncOperation(id) {
    override val timeout: Long
        get() = 5000

    override fun startSync(callback: SyncCallback) {
        val saver: ScanExcerptSaver = ScanExcerptSaver.instance
        // Each field must be non-null; a null throws here, before the try block, so the error
        // escapes startSync without reaching the listener.
        val uid = except.id!!
        val title = except.title!!
        val text = except.content!!
        val source = except.hash!!
        val listener = object : ScanSaveListener {
            override fun onSuccess() {
                callback.onComplete(listOf(createCompleteBean(ScanType.EXCERPT)), null)
                markCompleted()
            }

            override fun onError(msg: String?) {
                callback.onComplete(listOf(createCompleteBean(ScanType.EXCERPT)), msg)
                markCompleted()
            }
        }
        try {
            ScanExcerptUtil.saveToNote(uid, title, text, source, listener)
        } catch (e: java.lang.Exception) {
            listener.onError(e.toString())
            b.logWithoutTag(Log.ERROR, null, e, null)
        }
    }

    override fun toString(): String {
        return "ExcerptSyncOperation: $except"
    }
}
