/*
 * Once the draft is saved, posts ShareActivityRunnable on the fragment's handler, carrying the
 * intent that runnable starts.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.note.composer.draft.NoteDraft

class ShareDraftCallback/* package */(/* package */val listener: ShareClickListener,/* package */val intent: Intent) : NoteDraft.MediaProcessor {
    override fun onSaved() {
        listener.fragment.mHandler.post(ShareActivityRunnable(this))
    }
}
