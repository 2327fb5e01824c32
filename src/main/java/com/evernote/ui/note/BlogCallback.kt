package com.evernote.ui.note

/**
 * Hears whether the open note is published as a blog note: the fragment keeps the answer and its menu follows
 * (publish or unpublish). An answer that comes after the fragment left its activity is dropped.
 */
internal class BlogCallback(private val fragment: CeNoteFragment) : (Boolean) -> String? {
    override fun invoke(exists: Boolean): String? {
        if (!fragment.isAttachedToActivity) {
            return null
        }
        fragment.published = exists
        fragment.mActivity.invalidateOptionsMenu()
        return null
    }
}
