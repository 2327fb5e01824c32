/*
 * Stops a running voice recording off the main thread and hands the result to the fragment's
 * handler. It waits for the note, stops the recorder and checks the returned file. A non-empty
 * file is posted as an attachment with a title and size. An exception, a missing file or a
 * zero-length file instead triggers error handling or a progress-hiding post. On every failure
 * path the optional runnable is run; on success it is not run here.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.AppPrefs.TestPrefs
import com.obnevio.peltelio.note.PelteLioFragment
import java.text.DateFormat
import java.util.Date

internal class AudioRecordingFinisher(
    internal val fragment: NewNoteFragment<*>,
    private val runnable: Runnable?,
) : Runnable {
    override fun run() {
        // When the test preference is on, stopping is delayed by three seconds, and an interrupt
        // only cuts the delay short.
        if (TestPrefs.ceDelayStopRecord.value) {
            try {
                Thread.sleep(3000L)
            } catch (e: InterruptedException) {
                // ignore
            }

        }
        val file = try {
            fragment.waitForNoteReady()
            fragment.voiceRecorder.stopRecording(fragment.appContext)
        } catch (e: Exception) {
            fragment.handleRecordError()
            NewNoteFragment.LOG.error("stopRecord exception", e)
            runnable?.run()
            return
        }
        if (file == null || !file.exists()) {
            NewNoteFragment.LOG.error("Failed to retrieve audio amr file", null)
            fragment.mHandler.post(AudioHideProgressRunnable(this))
            runnable?.run()
            return
        }
        // The URI is set on pictureUri, read back into payload and cleared before posting, so the
        // field does not keep it after this hand-off.
        fragment.pictureUri = Uri.fromFile(file)
        val fileSize = file.length()
        if (fileSize > 0) {
            NewNoteFragment.LOG.info("########## created new audio file=" + fragment.pictureUri, null)
            fragment.addNoteAttachmentSize(if (fragment is PelteLioFragment) "audio/mpeg" else "audio/amr", fileSize)

            val title =
                if (fragment is PelteLioFragment) file.name else DateFormat.getDateTimeInstance().format(Date())
            NewNoteFragment.LOG.info("Setting title to: $title", null)
            val payload = fragment.pictureUri
            fragment.pictureUri = null
            fragment.mHandler.post(AudioAttachmentRunnable(this, payload!!, title, fileSize))
        } else {
            NewNoteFragment.LOG.error("Audio file length is 0, aborting", null)
            fragment.mHandler.post(AudioHideProgressRunnable2(this))
            runnable?.run()
        }
    }
}
