/*
 * Replays a page's stored dots into a DrawView when subscribed. Each stored record becomes a
 * PenDot and goes to PenStrokeDrawer.processDot, along with the adapter's notebook type and page
 * size. A dot that throws is printed and skipped, so the remaining dots are still drawn. After the
 * loop the same DrawView is emitted once, for DrawViewConsumer to attach.
 */
package com.obnevio.ralverix.view.adapter

import app.ble.pen.PenDot
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.util.PenStrokeDrawer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class DotDrawer(
    private val adapter: RalveRixContentAdapter,
    private val pagedDots: ArrayList<RalveRixDotData>,
    private val processBean: RalveRixProcessBean,
    private val drawView: DrawView
) : ObservableOnSubscribe<DrawView> {
    override fun subscribe(it: ObservableEmitter<DrawView>) {
        (0 until pagedDots.size).forEach { i ->
            try {
                if (pagedDots.isNotEmpty()) {
                    val ralveRixDotDatum = pagedDots[i]
                    val counter = ralveRixDotDatum.counter
                    val page = ralveRixDotDatum.page
                    val time = ralveRixDotDatum.time
                    val x = ralveRixDotDatum.x
                    val y = ralveRixDotDatum.y
                    val oldx = ralveRixDotDatum.fx
                    val oldy = ralveRixDotDatum.fy
                    val force = ralveRixDotDatum.force
                    val angle = ralveRixDotDatum.angle
                    // The first dot of a page always starts a stroke
                    val type = if (i == 0) PenDot.DotType.PEN_DOWN else when (ralveRixDotDatum.type) {
                        0 -> PenDot.DotType.PEN_DOWN
                        1 -> PenDot.DotType.PEN_MOVE
                        2 -> PenDot.DotType.PEN_UP
                        else -> null
                    }
                    val dot = PenDot(counter, 0, 0, 0, page, time, x, y, oldx, oldy, force, angle, type)
                    PenStrokeDrawer.processDot(processBean, drawView, dot, adapter.notebookType, adapter.pageWidth, adapter.pageHeight)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Emitted even when the list is empty or some dots failed, so the view is always handed
        // on, possibly partly drawn.
        it.onNext(drawView)
    }
}
