/*
 * Hides the progress dialog after no recorded file could be found.
 */
package com.evernote.ui

class AudioFailureRunnable/* package */(/* package */val stop: AudioRecordStopRunnable) : Runnable {

    override fun run() {
        stop.fragment.hideProgressDialog()
    }
}
