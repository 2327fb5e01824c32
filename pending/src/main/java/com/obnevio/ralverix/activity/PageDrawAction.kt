/*
 * Replays one page's dots through PenStrokeDrawer with the activity's current process when
 * invoked.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.util.PenStrokeDrawer

internal class PageDrawAction(
    private val activity: RalveRixContentBaseActivity,
    private val pageId: Int
) : () -> Unit {
    override fun invoke() {
        PenStrokeDrawer.replayPageDots(activity, activity.currentProcess, pageId)
    }
}
