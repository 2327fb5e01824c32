/*
 * Makes one record button a three-way toggle that resumes, pauses or starts recording. One second
 * later it asks the view model for the recording state.
 */
package com.obnevio.everreccard.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 录音按钮点击监听
 */
internal class RecordButtonClickListener(private val activity: EverRecCardLiveTranscribeActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // 根据当前状态处理按钮点击
        when {
            // Paused is checked before recording, so if both were true the click resumes. Paused
            // leads to resume, recording leads to pause, and neither leads to start.
            activity.viewModel.isPaused() -> {
                activity.viewModel.resumeRecording()
                GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击按钮，当前状态：已暂停，执行继续录音")
            }

            activity.viewModel.isRecording() -> {
                activity.viewModel.pauseRecording()
                GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击按钮，当前状态：录音中，执行暂停录音")
            }

            else -> {
                activity.viewModel.startRecording()
                GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击按钮，当前状态：未开始，执行开始录音")
            }
        }

        // 延迟1秒后请求录音状态
        activity.lifecycleScope.launch {
            // The delay runs in lifecycleScope, so destroying the activity cancels it and skips
            // the request. Each click launches its own delayed request.
            delay(1000L)
            activity.viewModel.requestRecordState()
            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 延时1秒后请求录音状态")
        }
    }
}
