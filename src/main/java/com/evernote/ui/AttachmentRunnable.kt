/*
 * Builds an Attachment from either a URI or a draft resource, then adds it as new or replaces an
 * existing one. A new attachment gets a numbered file name that no other attachment in the
 * composer uses. It is added through addAttachment, and AttachmentSaveCallback counts its size
 * once that completes. A replacement keeps the source name and goes to a posted
 * AttachmentPostRunnable.
 */
package com.evernote.ui

import android.net.Uri
import android.widget.Toast
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import java.io.IOException

class AttachmentRunnable(/* package */val fragment: NewNoteFragment<*>, private val mSource: Attachment, /* package */val existing: Attachment?, /* package */val draftResource: DraftResource?, private val mUri: Uri?, /* package */val size: Long, /*package*/val oldSize: Long) : Runnable {

    override fun run() {
        // Avoid naming collision.
        var name = mSource.mFileName
        // clean up the filename for uniqueness if new
        if (existing == null) {
            // The number is inserted before the extension; with no extension it goes at the end.
            val ext = StringUtils.getFileExtension(name)
            val extWithDot = if (ext == null) "" else ".$ext"
            val baseName = name.substring(0, name.length - extWithDot.length)
            var test = 1
            // The do-while always adds a number, even when the plain name is free. "photo.jpg"
            // becomes "photo 1.jpg", or "photo 2.jpg" if that is taken; "notes" with no extension
            // becomes "notes 1".
            do {
                name = baseName + " " + test + extWithDot
                test++
            } while (fragment.composer.findAttachmentByFileName(name) != null)
        }
        try {
            val attachment: Attachment
            // Without a draft resource, mUri must be non-null.
            if (draftResource == null) {
                attachment = Attachment(fragment.appContext, mUri!!, 0, name, mSource.mMime, size, null, null)
            } else {
                attachment = Attachment(fragment.appContext, draftResource, 0, name, mSource.mMime, size, null)
            }
            // The size count and onResumeNote run only after addAttachment completes, through
            // andThen.
            if (existing == null) {
                fragment.addAttachment(attachment)
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .andThen(io.reactivex.Completable.create(AttachmentSaveCallback(this, attachment)))
                        .subscribe()
            } else {
                fragment.mHandler.post(AttachmentPostRunnable(this, attachment))
            }
        } catch (ex: IOException) {
            // On IOException nothing is added and no size changes; the user only sees a generic
            // error toast.
            NewNoteFragment.LOG.error("Failed to create attachment", ex)
            ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0)
        }

    }
}
