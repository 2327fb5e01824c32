/*
 * Stores a freshly loaded dot list on the real-time activity and then asks it to redraw.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.RalveRixDotData
import java.util.ArrayList

internal class RealTimeDotsHandler(private val activity: RalveRixContentRealTimeActivity) :
    (ArrayList<RalveRixDotData>) -> Unit {
  override fun invoke(it: ArrayList<RalveRixDotData>) {
    // Replaces any earlier list rather than adding to it.
    activity.pageDots = it
    activity.loadDrawView()
  }
}
