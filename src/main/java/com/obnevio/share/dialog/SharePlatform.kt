package com.obnevio.share.dialog

/**
 * Where a note share from the note screen may go, as the share dialog's type: SINGLE_NOTE, the note's own share
 * channels (link, apps); ALL, every channel the dialog has. The type picks which rows the dialog shows.
 */
enum class SharePlatform(val shareType: Int) {
    SINGLE_NOTE(1),
    ALL(2)
}
