package com.evernote.ui.long_image.theme

/**
 * The values of ThemeData.downloadState: 1 thumbnail usable, 2 not loaded (ThemeViewModel), 3 being
 * downloaded (ThemeItemView shows the progress ring).
 */
object DownloadState {
    const val DOWNLOADED = 1
    const val NOT_DOWNLOADED = 2
    const val DOWNLOADING = 3
}
