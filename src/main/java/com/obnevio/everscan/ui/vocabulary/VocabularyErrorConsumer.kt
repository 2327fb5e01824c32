package com.obnevio.everscan.ui.vocabulary

import io.reactivex.functions.Consumer
import org.jetbrains.anko.error

internal class VocabularyErrorConsumer(private val viewModel: VocabularyViewModel) : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    // Errors go only to the error log, and vocabularyList keeps its last value.
    viewModel.error(t)
  }
}
