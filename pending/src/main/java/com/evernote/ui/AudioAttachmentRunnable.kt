/*
 * Stops the fragment's voice recording and adds the recorded audio at uri to the note as an
 * attachment, then does follow-up work that runs whether attaching worked or not. The fragment
 * type decides the mime type and whether recording marks are copied. A size check picks one of two
 * paths: attachWithSizeCheck(uri), or prepareAttachment with metadata loading. Both paths run
 * finisher.onDone and hide the progress dialog. An IOException is logged and shown as a toast.
 * After either outcome the promo timestamp is recorded and any update held back by isVoiceStopping
 * is flushed.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.help.PromoPreferences
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.peltelio.note.PelteLioFragment
import java.io.IOException

/**
 * Adds the recorded audio file to the note as an attachment.
 */
internal class AudioAttachmentRunnable(private val finisher: AudioRecordingFinisher, private val uri: Uri, private val fileName: String, private val size: Long) : Runnable {

    override fun run() {
        // This runs before the try block, so an exception here escapes run() and skips the
        // timestamp and flush steps below. voiceRecorder must be non-null, or the !! throws.
        finisher.fragment.voiceRecorder!!.stopRecording()
        try {
            val mimeType = finisher.fragment.let {
                // PelteLioFragment uses audio/mpeg. Every other fragment uses audio/amr.
                if (it is PelteLioFragment) "audio/mpeg" else "audio/amr"
            }
            val attachment = Attachment(finisher.fragment.appContext, uri, 2, fileName, mimeType, size, null, null)
            val fragment = finisher.fragment
            if (fragment is PelteLioFragment) {
                // Recording marks are copied only for PelteLioFragment.
                attachment.setMark(fragment.voiceRecorder!!.getMarks())
            }
            // The result depends on account info, the total recorded duration and whether the
            // fragment is size-limited. True selects the direct attachWithSizeCheck path.
            val attachMore: Boolean = FileUtils2.canFitSizeLimit(finisher.fragment.getAccount().info(), finisher.fragment.getTotalDuration(), finisher.fragment.isSizeLimited())
            if (attachMore) {
                finisher.fragment.attachWithSizeCheck(uri)
                finisher.onDone?.run()
                try {
                    finisher.fragment.hideProgressDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // The rich-text editor places an insert block before the attachment goes in
                // through prepareAttachment. If commandDispatcher is null, this step is skipped.
                if (finisher.fragment.composer is RichTextComposerCe) {
                    (finisher.fragment.composer as RichTextComposerCe).commandDispatcher?.also { commandDispatcher ->
                        commandDispatcher.placeInsertBlock()
                    }
                }
                // On this path, onDone and hiding the dialog wait for the metadata-load callback
                // passed to t instead of running at once.
                finisher.fragment.prepareAttachment(attachment).loadAttachmentMetadata().t {
                    finisher.onDone?.run()
                    try {
                        finisher.fragment.hideProgressDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.error("Failed to add attachment", e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }

        // This is reached after both success and a caught IOException.
        PromoPreferences.recordTimestamp(finisher.fragment.appContext, "fd_new_audio")
        finisher.fragment.apply {
            // The flag is cleared before flushPendingUpdate, so the flush runs at most once for
            // each stop.
            if (isVoiceStopping) {
                isVoiceStopping = false
                flushPendingUpdate()
            }
        }

        NewNoteFragment.LOG.info("########### audio save and added", null)
    }
}
