/*
 * Takes each emitted list of vocabulary entries, logs its size at INFO when that level is enabled
 * for the view model's tag, and publishes the distinctByDictionary result as vocabularyList.
 */
package com.obnevio.everscan.ui.vocabulary

import android.util.Log
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.distinctByDictionary

class ActiveDataListObserver(private val viewModel: VocabularyViewModel) : (List<VocabularyPro>) -> Unit {
    override fun invoke(data: List<VocabularyPro>) {
        val tag = viewModel.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "VocabularyViewModel getAllActiveDataList size = ${data.size}")
        }
        viewModel.vocabularyList.value = distinctByDictionary(data) as MutableList<VocabularyPro>
    }
}
