package com.evernote.ui.note

import android.content.DialogInterface
import io.reactivex.Observer

/**
 * The button of the notice that a shared note carries attachment files: once the notice is read,
 * the share goes on as for a note without such files.
 */
internal class ShareAttachmentNoticeListener(private val shareFlow: Observer<Boolean>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        shareFlow.onNext(false)
    }
}
