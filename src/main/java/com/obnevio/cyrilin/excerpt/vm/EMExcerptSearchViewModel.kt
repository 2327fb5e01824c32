/*
 * Runs a keyword search over marker-class notes on an IO coroutine and publishes the resulting
 * grouped cursor through `searchResults`, using the inherited `loading` flag to bracket the query.
 * Only active, non-conflict, non-deleted and unrestricted notes match.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import broadcast.ContentClass
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.SearchUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

class EMExcerptSearchViewModel : BaseViewModel() {
    private val TAG = "EMExcerptSearchViewModel"

    val searchResults = MutableLiveData<NoteListCursor>()

    /**
     * Updated before the query launches, so repeating the same keywords is ignored even while the
     * first search is still running.
     */
    var lastSearchKeyWords = ""

    fun searchByKeyWords(keywords: String) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null,
                    "EVER_MARKER: $TAG searchByKeyWords keyWords=$keywords, mLastSearchKeyWords=$lastSearchKeyWords")
        }
        // Empty keywords and a repeat of the last keywords both return without posting anything.
        if (TextUtils.equals(keywords, lastSearchKeyWords) || TextUtils.isEmpty(keywords)) {
            return
        }
        lastSearchKeyWords = keywords
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val queryBuilder = NoteQueryBuilder(AccountUtils.accountManager().account)
            queryBuilder.setContentClasses(ContentClass.MARKER)
            queryBuilder.addSelection("is_active=1")
            queryBuilder.addSelection("conflict_guid is NULL")
            queryBuilder.addSelection("deleted=0")
            queryBuilder.addSelection("note_restrictions=0")
            queryBuilder.setScopeDetails(3, SearchUtils.joinTerms(keywords), null, true, false)
            // Sorted by creation date, reversed and grouped; `refreshAndGroup` runs before
            // posting, so observers receive a cursor that is already loaded.
            NoteListCursor(AccountUtils.accountManager().account, 1,
                    NoteListCursor.SortOrder.BY_DATE_CREATED_91, queryBuilder, true).run {
                setReverseOrder(true)
                setGroupingEnabled(true)
                refreshAndGroup()
                searchResults.postValue(this)
                loading.postValue(false)
            }
        }
    }
}
