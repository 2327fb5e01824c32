/*
 * Stores a received dot list on the preview activity and then refreshes its dot content.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.RalveRixDotData
import java.util.ArrayList

internal class PreviewDotsHandler(private val activity: RalveRixContentPreviewActivity) :
    (ArrayList<RalveRixDotData>) -> Unit {
  override fun invoke(dots: ArrayList<RalveRixDotData>) {
    activity.pageDots = dots
    activity.refreshDotContent()
  }
}
