/*
 * Stops the recording and decides how the result is handled. An exception, a missing file or an
 * empty file each end the chain. A usable file is size-counted, titled with the current date and
 * time, and passed to a posted AudioAttachRunnable. UI steps are posted to the fragment's handler
 * rather than run here. The optional callback runs directly on each failure path; on success it
 * travels with this object, which AudioAttachRunnable and AudioAttachErrorCallback read as stop.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.AppPrefs
import com.obnevio.peltelio.note.PelteLioFragment
import java.io.File
import java.text.DateFormat
import java.util.Date

class AudioRecordStopRunnable(/* package */val fragment: NewNoteFragment<*>, val callback: Runnable?) : Runnable {
    override fun run() {

        // When the test preference is set, a three-second delay comes before stopping; an
        // interrupt only cuts the delay short.
        if (AppPrefs.TestPrefs.SLOW_AUDIO_SAVE.value) {
            try {
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
            }

        }
        var file: File? = null
        try {
            // The note must be loaded before the recorder is stopped. An exception from either
            // call reports the error, runs the callback and ends the run.
            fragment.awaitNoteLoaded()
            file = fragment.audioRecorder.stopRecording(fragment.appContext)
        } catch (e: Exception) {
            fragment.handleRecordError2()

            NewNoteFragment.LOG.error("stopRecord exception", e)
            if (callback != null) {
                callback.run()
            }
            return
        }

        // A null result and a file that is not on disk both count as failure.
        val failed = file == null || !file.exists()

        if (!failed) {
            fragment.resultUri = Uri.fromFile(file)
            val audioFileLength = file!!.length()
            if (audioFileLength <= 0) {
                // an empty audio file can't be attached
                NewNoteFragment.LOG.error("Audio file length is 0, aborting", null)
                fragment.mHandler.post(AudioEmptyFileRunnable(this))
                if (callback != null) {
                    callback.run()
                }
                return
            }
            NewNoteFragment.LOG.info("########## created new audio file=" + fragment.resultUri, null)
            var contentType = "audio/mpeg"
            if (!(fragment is PelteLioFragment)) {
                contentType = "audio/amr"
            }
            //in case a super note, the contenType is audio/mpeg otherwise audio/amr
            fragment.addNoteAttachmentSize(contentType, audioFileLength)
            // The title is the current date and time in the default locale's date-time format.
            val dateTaken = DateFormat.getDateTimeInstance().format(Date())

            NewNoteFragment.LOG.info("Setting title to: " + dateTaken, null)
            val resultUri = fragment.resultUri
            // The field is cleared, and the URI reaches AudioAttachRunnable through its
            // constructor instead.
            fragment.resultUri = null
            fragment.mHandler.post(AudioAttachRunnable(this, resultUri, dateTaken, audioFileLength))

        } else {
            NewNoteFragment.LOG.error("Failed to retrieve audio amr file", null)
            fragment.mHandler.post(AudioFailureRunnable(this))
            if (callback != null) {
                callback.run()
            }
        }
    }
}
