package com.evernote.ui.expungeuser.activity

import androidx.lifecycle.Observer
import com.obnevio.everhub.fragment.EverHubClipNoteFragment

// The type selects what the target is and where the observed value goes.
class ClipNoteObserver(val target: Any, val type: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(data: Any?) {
        // Any type other than 0 treats the target as the clip-note fragment, and a mismatch throws
        // ClassCastException.
        when (type) {
            0 -> (target as (Any?) -> Unit)(data)
            else -> EverHubClipNoteFragment.onNotesLoaded(target as EverHubClipNoteFragment, data as List<*>?)
        }
    }
}
