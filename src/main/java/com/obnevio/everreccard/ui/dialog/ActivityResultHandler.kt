package com.obnevio.everreccard.ui.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardNoteHelper
import com.obnevio.task.calendar.EventDetailActivity

class ActivityResultHandler (val owner: Any, val kind: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // The kind decides the owner's type. 0 needs an EverRecCardUploadAudioBottomSheet, and any
        // other value needs an EventDetailActivity. A mismatched pair throws ClassCastException.
        when (kind) {
            0 -> {
                val sheet = owner as EverRecCardUploadAudioBottomSheet
                // Results other than OK are ignored without logging, and the sheet stays open.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    val intent: Intent? = result.getData()
                    // With no data or no URI, the event is logged and the sheet is left open.
                    if (intent == null) {
                        GalleryUtils.logEverRecCardInfo("EverRecCardUploadAudioBottomSheet: 未选择文件")
                        return
                    }

                    val audioUri: Uri? = intent.getData()

                    if (audioUri == null) {
                        GalleryUtils.logEverRecCardInfo("EverRecCardUploadAudioBottomSheet: 未获取到音频文件Uri")
                        return
                    }


                    GalleryUtils.logEverRecCardDebug("EverRecCardUploadAudioBottomSheet: 选择的音频文件Uri: $audioUri")
                    val context = Evernote.getAppContext()
                    EverRecCardNoteHelper.createNoteFromUri(
                        context, audioUri
                    ) {
                        GalleryUtils.logEverRecCardInfo("EverRecCardUploadAudioBottomSheet: 从文件夹导入音频并创建笔记成功")
                        // The sheet is dismissed only after the note is created.
                        sheet.dismissAllowingStateLoss()
                    }
                }
            }

            else -> (owner as EventDetailActivity).onStartTimeResult(
                result
            )
        }
    }
}
