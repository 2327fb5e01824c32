/*
 * Hides the progress dialog after the recorded file turned out empty.
 */
package com.evernote.ui

class AudioEmptyFileRunnable/* package */(/* package */val stop: AudioRecordStopRunnable) : Runnable {

    override fun run() {
        stop.fragment.hideProgressDialog()
    }
}
