/*
 * Final step of saving a recording. It releases the recorder, wraps the recorded file as an audio
 * Attachment, and then picks one of two paths. Within quota it inserts the attachment through the
 * fragment's attachment observable; over quota it calls addAttachmentIfAllowed instead. The
 * fragment and the caller's callback come from the AudioRecordStopRunnable that posted it. After
 * either path, and after an IOException, it records a promo timestamp and flushes any edit
 * requested while saving.
 */
package com.evernote.ui

import android.net.Uri
import android.widget.Toast
import com.evernote.help.PromoPreferences
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.QuotaUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.peltelio.note.PelteLioFragment
import java.io.IOException

class AudioAttachRunnable(/* package */val stop: AudioRecordStopRunnable, private val mUri: Uri, val title: String, private val mSize: Long) : Runnable {
    override fun run() {
        val fragment = stop.fragment
        // The recorder is released before the try, so it is let go even when building the
        // attachment throws.
        fragment.audioRecorder.release()
        try {

            // The same PelteLioFragment test picks the type in AudioRecordStopRunnable when the
            // size is counted, so both places agree on the type.
            val contentType = if (fragment is PelteLioFragment) "audio/mpeg" else "audio/amr"

            val attachment = Attachment(fragment.appContext, mUri, 2, title,
                    contentType, mSize, null, null)
            if (fragment is PelteLioFragment) {
                attachment.setAudioInfo(fragment.audioRecorder.getAudioInfo())
            }
            // Within quota, the composer's CE context, if there is one, is prepared, and the
            // attachment goes through createAttachmentObservable with
            // AudioAttachErrorCallback(this) passed at the end. Over quota, the caller's callback
            // is run here directly.
            if (!QuotaUtil.isOverQuota(fragment.getAccount().info(), fragment.getNoteSize(), fragment.audioPlayerController)) {
                (fragment.composer as? RichTextComposerCe)?.ceContext?.prepareInsert()
                fragment.createAttachmentObservable(attachment).s().v(AudioAttachErrorCallback(this))
            } else {
                fragment.addAttachmentIfAllowed(mUri)
                if (stop.callback != null) {
                    stop.callback.run()
                }
                // A failure while hiding the dialog is only printed, so the timestamp and
                // pending-edit steps below still run.
                try {
                    fragment.hideProgressDialog()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        } catch (ex: IOException) {
            NewNoteFragment.LOG.error("Failed to add attachment", ex)
            ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0)
        }

        PromoPreferences.recordTimestamp(fragment.appContext, "fd_new_audio")

        // The flag is cleared before flushPending so that the requested edit is handled once.
        if (fragment.editRequested) {
            fragment.editRequested = false
            fragment.flushPending()
        }
        NewNoteFragment.LOG.info("########### audio save and added", null)
    }
}
