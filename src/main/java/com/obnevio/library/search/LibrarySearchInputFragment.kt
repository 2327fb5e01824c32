/*
 * Search screen that runs no search. The search key answers at once with an empty list, so the
 * caller gets only the typed text as RESULT_OK.
 */
package com.obnevio.library.search

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.obnevio.library.bean.MaterialInfoBean

class LibrarySearchInputFragment : LibrarySearchFragment() {
    private val inputViewCache = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        inputViewCache.clear()
    }

    override fun clearViewCache() {
        inputViewCache.clear()
    }

    /**
     * Skips tracking, the progress dialog and MaterialSearcher.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val emptyResults: ArrayList<MaterialInfoBean> = arrayListOf()
            onSearchResult(emptyResults)
            return true
        }
        return false
    }
}
