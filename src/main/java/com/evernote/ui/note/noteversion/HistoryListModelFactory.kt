/*
 * Builds HistoryListViewModel with the note guid and ignores the requested class, so it must only
 * be asked for that type.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistoryListModelFactory(private val guid: String) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return HistoryListViewModel(guid) as T
    }
}
