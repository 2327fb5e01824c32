/*
 * Shows the fragment's hot-word view for a successful response and saves the response as JSON
 * under "material_library_search_hot_words". It then stores the words on the fragment and displays
 * them.
 */
package com.obnevio.library

import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLogger

class SuggestHotWordsCallback(
    private val fragment: SuggestLibraryFragment
) : (Boolean, ThirdPartyHotWordResponse?) -> Unit {
    override fun invoke(success: Boolean, response: ThirdPartyHotWordResponse?) {
        if (!fragment.isAdded) {
            return
        }
        // The view is made visible first and hidden again on failure or a null response, with a
        // log line when level 4 is loggable.
        fragment.layoutBinding.hotWords.isVisible = true
        if (!success || response == null) {
            fragment.layoutBinding.hotWords.isVisible = false
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "SuggestLibraryFragment fetchSearchWords error")
            }
            return
        }
        if (fragment.layoutBinding.hotWords.isGone) {
            fragment.layoutBinding.hotWords.isVisible = true
        }
        WithoutAccountPrefs.putString(
            fragment.context,
            "material_library_search_hot_words",
            fragment.gson.toJson(response)
        )
        fragment.hotWords = response.words
        fragment.showHotWords(fragment.hotWords)
    }
}
