/*
 * Builds an attachment from a URI or a draft resource, then either adds it as new or replaces an
 * existing one. A new attachment gets a file name not yet used in the composer and is added
 * through the fragment's Completable. After that add completes, its size is counted and the note
 * resumed. A replacement is posted to the handler, which swaps it in and shifts the counted size
 * from the old attachment to the new one. An IOException while building is logged and shown as a
 * generic error toast.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException

internal class AttachmentCreator(
    private val fragment: NewNoteFragment<*>,
    private val attachment: Attachment,
    private val existing: Attachment?,
    private val draftResource: DraftResource?,
    private val uri: Uri?,
    private val length: Long,
    private val previousSize: Long
) : Runnable {

    override fun run() {
        var fileName = attachment.mFileName
        if (existing == null) {
            val extension = StringUtils.getFileExtension(fileName)
            val suffix = if (extension == null) "" else ".$extension"
            // The suffix includes the dot, so if the extension of "song.mp3" is "mp3", the base is
            // "song" and the suffix ".mp3"; with no extension, the whole name is the base.
            val fileNameNoExt = fileName.substring(0, fileName.length - suffix.length)
            var attIndex = 1
            // pick the first "<name> <n><ext>" not already used in the note
            do {
                // Numbering starts at 1 even if the bare name is free, so "song.mp3" is first
                // tried as "song 1.mp3", then "song 2.mp3", and so on.
                fileName = fileNameNoExt + " " + attIndex + suffix
                attIndex++
            } while (fragment.composer.findAttachmentByFileName(fileName) != null)
        }
        try {
            // Without a draft resource, the URI must be non-null or this throws.
            val newAtt = if (draftResource == null) {
                Attachment(fragment.appContext, uri!!, 0, fileName, attachment.mMime, length, null, null)
            } else {
                Attachment(fragment.appContext, draftResource, 0, fileName, attachment.mMime, length, null)
            }
            if (existing == null) {
                fragment.addAttachment(newAtt).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).andThen(Completable.create(AttachmentSaveCallback(this, newAtt))).subscribe()
            } else {
                fragment.mHandler.post(
                    AttachmentInsertTask(this, newAtt))
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.error("Failed to create attachment",e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }
    }

    private fun insertAttachment(att: Attachment) {
        // Sizes change only when the composer reports a replacement; the old amount removed is
        // previousSize, not the existing attachment's own length.
        val ok = fragment.composer.replaceAttachment(existing, att)
        if (ok) {
            fragment.addNoteAttachmentSize(att.mMime, att.mLength)
            fragment.minusNoteAttachmentSize(existing!!.mMime, previousSize)
            fragment.onResumeNote()
        }
    }

    internal class AttachmentSaveCallback(
        private val attachmentCreator: AttachmentCreator,
        private val a: Attachment
    ) : CompletableOnSubscribe {
        override fun subscribe(completableSubscriber: CompletableEmitter) {
            attachmentCreator.fragment.addNoteAttachmentSize(a.mMime, a.mLength)
            attachmentCreator.fragment.onResumeNote()
            completableSubscriber.onComplete()
        }

    }

    internal class AttachmentInsertTask(
        private val attachmentCreator: AttachmentCreator,
        private val a: Attachment
    ) : Runnable {
        override fun run() {
            attachmentCreator.insertAttachment(a)
        }
    }
}
