/*
 * Sends the user to the offline voice model download screen on click and logs the jump first.
 */
package com.obnevio.everreccard.ui

import android.view.View
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.ui.voiceofflinemodel.VoiceOfflineModelActivity

/**
 * 下载按钮点击监听
 */
internal class DownloadButtonClickListener(private val activity: EverRecCardLiveTranscribeActivity) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // 点击去下载按钮，跳转到 VoiceOfflineModelActivity
        GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击去下载按钮，跳转到模型下载页面")
        // The live-transcribe activity is the launch context. No recording state is touched here.
        VoiceOfflineModelActivity.launch(activity)
    }
}
