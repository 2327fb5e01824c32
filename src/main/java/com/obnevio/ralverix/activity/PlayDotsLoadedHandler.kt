/*
 * Stores loaded dots on the play activity, refreshes the play button for them, then hides the
 * loading view.
 */
package com.obnevio.ralverix.activity

import android.view.View
import com.obnevio.ralverix.bean.RalveRixDotData
import java.util.ArrayList

internal class PlayDotsLoadedHandler(private val activity: RalveRixContentPlayActivity) :
    (ArrayList<RalveRixDotData>) -> Unit {
  override fun invoke(dots: ArrayList<RalveRixDotData>) {
    activity.pageDots = dots
    RalveRixContentPlayActivity.updatePlayButton(activity)
    // Safe call: nothing is hidden if getLoadingView returns null.
    RalveRixContentPlayActivity.getLoadingView(activity)?.visibility = View.GONE
  }
}
