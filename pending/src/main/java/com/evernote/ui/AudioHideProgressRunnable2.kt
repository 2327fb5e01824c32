/*
 * Runnable that hides the progress dialog of the finisher's fragment.
 */
package com.evernote.ui

/**
 * Hides the progress dialog.
 */
internal class AudioHideProgressRunnable2(private val finisher: AudioRecordingFinisher) : Runnable {
    override fun run() {
        finisher.fragment.hideProgressDialog()
    }

}
