/*
 * Hosts the note-version list screen by copying the note's GUID from the launching intent into a
 * new fragment's arguments.
 */
package com.evernote.ui.note.nativehistory

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class NativeHistoryListActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun createFragment(): EvernoteFragment {
        // A missing GUID extra becomes an empty string rather than null.
        val noteGuid = intent.getStringExtra("GUID") ?: ""
        val fragment = NativeHistoryListFragment()
        fragment.arguments = Bundle().apply {
            putString("GUID", noteGuid)
        }
        return fragment
    }
}
