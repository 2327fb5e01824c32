/*
 * Stores a successful keyword response as JSON under "material_library_search_key_words" and
 * passes its words to selectHotWord. It does nothing once the fragment is detached, or when the
 * fetch failed or returned null.
 */
package com.obnevio.library

import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.utils.WithoutAccountPrefs

class SearchKeyWordsCallback(
    private val fragment: SuggestLibraryFragment
) : (Boolean, ThirdPartyHotWordResponse?) -> Unit {
    override fun invoke(success: Boolean, response: ThirdPartyHotWordResponse?) {
        if (!fragment.isAdded) {
            return
        }
        if (!success || response == null) {
            return
        }
        WithoutAccountPrefs.putString(
            fragment.context,
            "material_library_search_key_words",
            fragment.gson.toJson(response)
        )
        fragment.selectHotWord(response.words, -1)
    }
}
