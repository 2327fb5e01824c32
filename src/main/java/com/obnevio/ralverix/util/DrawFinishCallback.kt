/*
 * Wraps a draw-finished callback. It posts a DrawCacheTask to the finished view's queue, then
 * calls the wrapped callback, so the snapshot is taken on a later UI-thread pass.
 */
package com.obnevio.ralverix.util

import com.obnevio.ralverix.notebook.DrawView

internal class DrawFinishCallback(
    private val drawFinish: (DrawView) -> Unit,
    private val thisDrawPageWithNocache: DrawView,
    private val drawParam: PenDotSession
) : (DrawView) -> Unit {
    override fun invoke(drawView: DrawView) {
        drawView.post(DrawCacheTask(thisDrawPageWithNocache, drawView, drawParam))
        drawFinish.invoke(drawView)
    }
}
