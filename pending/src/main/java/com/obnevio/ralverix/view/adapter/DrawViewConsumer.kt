/*
 * Takes the DrawView emitted by DotDrawer and shows it in the view holder, then installs a
 * NoteClickListener. The listener reads this consumer's adapter, holder, position and page.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder
import io.reactivex.functions.Consumer

internal class DrawViewConsumer(
    val adapter: RalveRixContentAdapter,
    private val drawView: DrawView,
    val viewHolder: RalveRixContentViewHolder,
    val position: Int,
    val page: Int
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Any emitted value that is not a DrawView throws here.
        val view = t as DrawView
        // Only attach if the holder has not been rebound to another position meanwhile
        if (drawView.tag.toString() == viewHolder.mDrawView.tag.toString()) {
            viewHolder.mDrawView.addView(view)
            viewHolder.mDrawView.postInvalidate()
            viewHolder.mDrawView.visibility = View.VISIBLE
            // Hiding the progress bar is also what lets NoteClickListener react to clicks.
            viewHolder.mProgressBar.visibility = View.GONE
            viewHolder.mContent.setOnClickListener(NoteClickListener(this))
        }
    }
}
