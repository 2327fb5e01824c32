/*
 * Captures a finished DrawView as a bitmap and passes it to PageCacheWriter through the database's
 * async query, which stores it in memory and on disk. A failure is logged with the session's cache
 * key.
 */
package com.obnevio.ralverix.util

import com.evernote.util.ViewUtil2
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import logging3.Timber as AppLogger

internal class DrawCacheTask(
    val sourceView:DrawView,
    private val drawView: DrawView,
    private val drawParam: PenDotSession
) : Runnable {
    override fun run() {
        runCatching {
            val bitmap = ViewUtil2.captureView(drawView)
            // If captureView yields null, nothing is cached for this draw.
            bitmap?.let {
                // subscribe() has no observer, so the write runs fire-and-forget.
                RalveRixNotebookDatabase.asyncQuery(PageCacheWriter(it,drawParam)).subscribe()
            }
        }.onFailure { AppLogger.e(it) { "cache page onFailure:${drawParam.buildKey()}" } }
    }
}
