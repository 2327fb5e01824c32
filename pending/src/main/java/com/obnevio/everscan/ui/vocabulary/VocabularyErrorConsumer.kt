package com.obnevio.everscan.ui.vocabulary

import r.a.k0.f_2

internal class VocabularyErrorConsumer(private val viewModel: VocabularyViewModel) : f_2<Throwable> {
  override fun accept(t: Throwable) {
    // Errors go only to k_2.b, and vocabularyList keeps its last value.
    org.jetbrains.anko.k_2.b(viewModel, t, null, 2)
  }
}
