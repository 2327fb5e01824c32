/*
 * Receives a page's loaded dot list, stores it on the page bean and asks the content adapter to
 * draw it into the given view and holder.
 */
package com.obnevio.ralverix.view.adapter

import android.util.Log
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder

internal class ContentDotsCallback(
    private val bean: RalveRixNoteBookPageBean,
    private val adapter: RalveRixContentAdapter,
    private val drawView: DrawView,
    private val holder: RalveRixContentViewHolder,
    private val position: Int
) : (ArrayList<RalveRixDotData>?) -> Unit {

    override fun invoke(dots: ArrayList<RalveRixDotData>?) {
        try {
            // A null list throws here, so nothing is drawn. The exception is logged only when INFO
            // logging is enabled for the adapter's tag.
            bean.mDotsBeanList = dots!!
            adapter.drawDots(drawView, holder, bean, position)
        } catch (me: Exception) {
            val tag = adapter.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, me.toString())
            }
        }
    }
}
