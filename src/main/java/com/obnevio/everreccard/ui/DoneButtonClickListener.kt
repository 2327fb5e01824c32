/*
 * Ends a live-transcribe session. A click logs the action, stops recording through the view model
 * and then triggers back navigation.
 */
package com.obnevio.everreccard.ui

import android.view.View
import com.evernote.ui.gallery.GalleryUtils

/**
 * 完成按钮点击监听
 */
internal class DoneButtonClickListener(private val activity: EverRecCardLiveTranscribeActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击完成按钮，执行停止录音")
        // 点击完成按钮，停止录音并触发返回
        activity.viewModel.stopRecording(false)
        // Going through the dispatcher instead of calling finish() lets any registered back
        // callbacks run.
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
