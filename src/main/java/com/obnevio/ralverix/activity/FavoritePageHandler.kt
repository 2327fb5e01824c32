/*
 * Turns a favorite page into a saved video. It reads the page's dots from FavoriteFileStore and
 * appends them to pageDotsCopy. It then resets the draw view for real-time or playback mode and
 * builds a timestamped file name. Finally it subscribes to createVideoSource, whose result goes to
 * SaveFileResultConsumer.
 */
package com.obnevio.ralverix.activity

import com.obnevio.R
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.video.VideoFileHelper
import io.reactivex.internal.functions.Functions

internal class FavoritePageHandler(private val activity: RalveRixContentBaseActivity) :
    (FavoritePageBean) -> Unit {
  override fun invoke(it: FavoritePageBean) {
    FavoriteFileStore.readPageDots(it.favoriteGuid, it.pageGuid) {
      // Appended rather than replaced, so dots already held in pageDotsCopy stay.
      activity.pageDotsCopy.addAll(it)
      activity.findViewById<DrawView>(R.id.ralverix_realtime_content).resetScreen(
          type = activity.notebookType,
          screenType = ConvertMode.REAL_TIME_OR_PLAY)
      //构造文件名称
      val dotFileName = "ralverixVideo_${PenBindingManager.getInstance().penName}_${System.currentTimeMillis()}.mp4"
      val externalFile = "${VideoFileHelper.externalPath()}/$dotFileName"
      val galleryFile = "${VideoFileHelper.galleryPath()}/$dotFileName"
      // Errors go to RxJava's missing-error handler; the completion and subscription hooks do
      // nothing.
      activity.createVideoSource(activity, externalFile).subscribe(
          SaveFileResultConsumer(activity, externalFile, dotFileName, galleryFile), Functions.ON_ERROR_MISSING,
          Functions.EMPTY_ACTION,
          Functions.emptyConsumer())
    }
  }
}
