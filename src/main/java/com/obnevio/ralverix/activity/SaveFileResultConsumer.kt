/*
 * Completes a video save once a stream emits. On Android 10 and later it saves via
 * saveVideoToGallery, then resets the dialog and playbackIndex. Older versions copy the file into
 * the gallery folder, delete the source and then post a media scan. Every follow-up runs on the UI
 * thread through runOnUiThread.
 */
package com.obnevio.ralverix.activity

import android.os.Build
import com.obnevio.ralverix.video.VideoFileHelper
import io.reactivex.functions.Consumer
import java.io.File

class SaveFileResultConsumer(
    private val activity: RalveRixContentBaseActivity,
    private val externalFile: String,
    private val fileName: String,
    private val galleryFile: String
) : Consumer<Any> {
  /**
   * The emitted value t is ignored; only activity.size() decides the branch.
   */
  override fun accept(t: Any) {
    // A size() of zero or less means nothing to save: progress -1, dialog closed.
    if (activity.size() <= 0) {
      activity.videoDialog?.setProgress(-1f)
      activity.videoDialog?.dismiss()
    } else {
      // Q is API level 29.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        activity.saveVideoToGallery(externalFile, fileName)
        activity.runOnUiThread(ResetVolumeRunnable(activity))
      } else {
        //保存视频文件
        VideoFileHelper.copyFile(externalFile, galleryFile)
        //删除源文件
        File(externalFile).delete()
        // Posted only once the copy and the delete have returned.
        activity.runOnUiThread(MediaScanAfterSaveRunnable(activity, fileName))
      }
    }
  }

}
