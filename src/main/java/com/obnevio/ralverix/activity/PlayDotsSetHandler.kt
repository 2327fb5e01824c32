/*
 * Stores dots on the play activity and refreshes its play button, leaving any loading view
 * untouched.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.RalveRixDotData
import java.util.ArrayList

internal class PlayDotsSetHandler(private val activity: RalveRixContentPlayActivity) :
    (ArrayList<RalveRixDotData>) -> Unit {
  override fun invoke(dots: ArrayList<RalveRixDotData>) {
    activity.pageDots = dots
    RalveRixContentPlayActivity.updatePlayButton(activity)
  }
}
