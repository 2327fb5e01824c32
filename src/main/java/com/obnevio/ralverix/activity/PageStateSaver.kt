/*
 * Copies the second page guid and id into the shared processBean, then replays that page through
 * DotDrawer.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.util.DotDrawer as PenDrawHelper

internal class PageStateSaver(private val activity: RalveRixContentBaseActivity) : () -> Unit {
  override fun invoke() {
    activity.processBean.gCurPageGuid = activity.pageGuid2
    activity.processBean.gCurPageID = activity.pageId2
    PenDrawHelper.replayPage(
      activity,
      activity.processBean,
      if (activity.isEverBoardOrPro) activity.pageGuid2 ?: activity.pageId2.toString() else activity.pageId2.toString()
    )
  }
}
