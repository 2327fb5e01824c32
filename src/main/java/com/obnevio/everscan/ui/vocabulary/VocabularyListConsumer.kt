/*
 * Logs the size of each vocabulary list it receives at info level, but only when the view model's
 * logger tag allows that level. It then publishes the list as vocabularyList's new value.
 */
package com.obnevio.everscan.ui.vocabulary

import android.util.Log
import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.functions.Consumer

internal class VocabularyListConsumer(private val viewModel: VocabularyViewModel) : Consumer<List<VocabularyPro>> {
  override fun accept(t: List<VocabularyPro>) {
    val tag = viewModel.loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
      Log.i(tag, "VocabularyViewModel getAllActiveDataList size = ${t.size}")
    }
    viewModel.vocabularyList.value = t as MutableList<VocabularyPro>
  }
}
