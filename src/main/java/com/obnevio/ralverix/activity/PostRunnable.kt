package com.obnevio.ralverix.activity

import com.obnevio.ralverix.util.DotDrawer

/**
 * The play screen's playback, run on its own thread: replays the strokes recorded in the screen's
 * processBean for the page last drawn (keyed by page guid, else page number, as DotDrawer records
 * them) onto the screen's current DrawView, from pageState on, at processBean's speed. It returns
 * when the page is done, or early on pause or destroy, leaving pageState where it stopped.
 */
internal class PostRunnable(private val activity: RalveRixContentPlayActivity) : () -> Unit {
    override fun invoke() {
        val bean = activity.processBean
        val pageKey = bean.gCurPageGuid ?: bean.gCurPageID.toString()
        DotDrawer.replayPage(activity, bean, pageKey)
    }
}
