/*
 * Handles a voice-capture timeout by cancelling pending recording-tick messages and updating the
 * fragment's UI only while it is attached.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.R

internal class VoiceCaptureTimeoutTask(private val fragment: LibraryListFragment) : Runnable {
    override fun run() {
        // This runs before the attach check, so the ticks stop even after the fragment has
        // detached.
        fragment.handler.removeMessages(fragment.recordTickMessage)
        if (fragment.isAttachedToActivity) {
            fragment.showEmptyView = false
            ToastUtils.show(R.string.voice_capture_failed, 0, 0)
        }
    }
}
