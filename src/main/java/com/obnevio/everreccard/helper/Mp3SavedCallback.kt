/*
 * Logs each saved MP3's file name and path at info level and does nothing else.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils

/**
 * MP3 文件保存回调（EverRecCardRealtimeAsrHelper 专用）
 */
internal object Mp3SavedCallback : (String, String) -> Unit {
    override fun invoke(fileName: String, mp3FilePath: String) {
        GalleryUtils.logEverRecCardInfo("RealtimeAsrHelper MP3 文件已保存: $fileName -> $mp3FilePath")
    }
}
