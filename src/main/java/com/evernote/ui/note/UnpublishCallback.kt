package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.R

/** The note was taken off the blog: the fragment shows it as unpublished and tells the user. */
internal class UnpublishCallback(private val fragment: CeNoteFragment) : () -> String {
    override fun invoke(): String {
        fragment.mHandler.post {
            fragment.published = false
            if (fragment.isAttachedToActivity) {
                fragment.mActivity.invalidateOptionsMenu()
                ToastUtils.show(R.string.unpublish_suc_toast)
            }
        }
        return ""
    }
}
