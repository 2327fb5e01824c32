/*
 * Holds process-wide, single-slot state for one note screen: a weakly held fragment, a guid and a
 * draft taken from it. prepareDraft alone fills the draft slot. commitDraft and releaseDraft empty
 * it before acting, so a prepared draft is handed on at most once.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.note.composer.draft.DraftSaver
import com.evernote.ui.note.CeNoteFragment
import java.lang.ref.WeakReference

internal object NativeHistoryFragmentTracker {
    /**
     * Weak, so get() may return null once the fragment is collected.
     */
    private var fragmentRef: WeakReference<CeNoteFragment>? = null

    private var guid: String? = null

    private var draft: DraftSaver? = null

    private var draftFragmentRef: WeakReference<CeNoteFragment>? = null

    fun track(fragment: CeNoteFragment) {
        if (fragment.isClosing) {
            return
        }
        fragmentRef = WeakReference<CeNoteFragment>(fragment)
    }

    fun untrack(fragment: CeNoteFragment) {
        if (fragmentRef?.get() === fragment) {
            fragmentRef = null
        }
    }

    fun setGuid(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        guid = value
    }

    fun isGuid(value: String?): Boolean {
        // Plain equality, so isGuid(null) is true while no guid is stored.
        return guid == value
    }

    fun clearGuid(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        if (guid == value) {
            guid = null
        }
    }

    fun prepareDraft(targetGuid: String?) {
        val tracked = fragmentRef?.get()
        // A missing, closing or detached fragment, or one showing another note, clears any earlier
        // draft instead.
        if (tracked == null ||
            tracked.getNoteGuid() != targetGuid ||
            tracked.isClosing ||
            !tracked.isAdded()
        ) {
            draft = null
            draftFragmentRef = null
            return
        }
        draft = tracked.takeDraft()
        draftFragmentRef = WeakReference<CeNoteFragment>(tracked)
    }

    fun commitDraft() {
        val fragment = draftFragmentRef?.get()
        val saver = draft
        draft = null
        draftFragmentRef = null
        // A still-added fragment gets the saver back, even a null one; otherwise a non-null saver
        // is started and its exceptions are dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.setDraft3(saver)
            return
        }
        if (saver != null) {
            try {
                saver.start()
            } catch (_: Exception) {
            }
        }
    }

    fun releaseDraft() {
        val saver = draft
        draft = null
        draftFragmentRef = null
        if (saver == null) {
            return
        }
        try {
            saver.start()
        } catch (_: Exception) {
        }
    }
}
