/*
 * Builds a PageDrawView for one page, puts the given DrawView inside it and mounts it off-screen
 * so that it gets measured. The page view goes into a hidden FrameLayout on the activity's decor
 * view. That container is found by its tag, created on the first call and reused afterwards, so
 * each call adds one more PageDrawView to it. Once layout is requested, a CallbackRunnable holding
 * the callback and the page view is posted to the page view's queue, so the callback runs on a
 * later main-thread turn rather than inside invoke.
 */
package com.obnevio.ralverix.connect

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.obnevio.R
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.PageDrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.sync.PageDrawViewCallback

class PageDrawViewAttacher(private val activity: Activity,
                           private val bean: RalveRixNoteBookPageBean,
                           private val cover: Int,
                           private val callback: PageDrawViewCallback) : (DrawView) -> Unit {

    override fun invoke(it: DrawView) {
        val pageId = bean.pageId
        val pageDraw = PageDrawView(activity)
        pageDraw.tag = bean.toString()
        pageDraw.setPage(cover, ConvertMode.REAL_TIME_OR_PLAY, pageId)
        pageDraw.tvPageNum.setBackgroundResource(R.drawable.ralverix_page_number_layout)
        // Clearing first leaves this DrawView as the only child of the offline container.
        pageDraw.drawOfflineContainer.removeAllViews()
        pageDraw.tvProgress.visibility = View.GONE

        // add the pageDraw to the rootView
        val rootView = activity.window.decorView as FrameLayout
        var drawContainer = rootView.findViewWithTag<FrameLayout>("containerOfPageDrawView")
        if (drawContainer == null) {
            drawContainer = FrameLayout(activity)
            drawContainer.tag = "containerOfPageDrawView"
            rootView.addView(drawContainer)
        }

        // the container stays invisible but is still laid out
        drawContainer.visibility = View.INVISIBLE
        drawContainer.addView(pageDraw)
        pageDraw.drawOfflineContainer.addView(it)

        drawContainer.requestLayout()
        pageDraw.post(CallbackRunnable(callback, pageDraw))
    }
}
