/*
 * Passes each LiveData change to a handler chosen by type. Type 0 refreshes an AudioListFragment's
 * list, 1 sets a SuggestLibraryFragment's search text, and 2 passes a password result to
 * CloseNoteBookLockActivity. Any other type calls target as a function with the value.
 */
package com.obnevio.everscan.audiolist

import androidx.lifecycle.Observer
import com.obnevio.library.SuggestLibraryFragment
import com.obnevio.privatelock.ui.activity.CloseNoteBookLockActivity
import com.obnevio.privatelock.viewmodel.UpdatePasswordResult

// One observer class shared by several screens; type selects the handler to call.
class ObserverDispatcher(val target: Any, val type: Int): Observer<Any?> {

    /**
     * Nothing checks target or value against type, so a mismatch throws at the cast. A null value
     * in case 1 also throws, because String is non-null.
     */
    override fun onChanged(value: Any?) {
        when(type) {
            0 -> {
                AudioListFragment.updateListViews(target as AudioListFragment, value as List<Nothing>)
            }
            1 -> {
                (target as SuggestLibraryFragment).setSearchText(value as String)
            }
            2 ->{
                CloseNoteBookLockActivity.handleCloseState(target as CloseNoteBookLockActivity, value as UpdatePasswordResult?)
            }
            else -> {
                val callback = target as (Any?) -> Unit
                callback.invoke(value)

            }
        }
    }
}
