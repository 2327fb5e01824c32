/*
 * Builds one sorted vocabulary list for an Observable. On subscribe it drops entries whose id is
 * null, narrows the rest by language according to the sort option's ordinal, sorts a fresh
 * ArrayList copy with VocabularySortManager in the given order, emits it once and completes.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class VocabularyListSubscriber(
  private val sortBy: VocabularySortManager.SortByAll,
  private val vocabularies: List<VocabularyPro>,
  private val sortOrder: VocabularySortManager.SortByASC
) : ObservableOnSubscribe<List<VocabularyPro>> {
  override fun subscribe(emitter: ObservableEmitter<List<VocabularyPro>>) {
    val logger = logging3.Timber
    if (logger.isLoggable(3, null)) {
      logger.log(
        3, null, null,
        "[SCAN_PEN] - " +
          "VocabularyViewModel setSortCriteria = ${sortBy.value}"
      )
    }

    val vocabularies = mutableListOf<VocabularyPro>().apply {
      this@VocabularyListSubscriber.vocabularies.forEach {
        if (it.id != null) {
          this.add(it)
        }
      }
    }

    val sortLogger = logging3.Timber
    if (sortLogger.isLoggable(3, null)) {
      sortLogger.log(
        3, null, null,
        "[SCAN_PEN] - " +
          "VocabularyViewModel SortBy = ${sortBy.value}"
      )
    }

    // The second and third sort options keep only entries of language 1 and 0
    val sortedVocabularies = when (sortBy.ordinal) {
      // For entries with languages [0, 1, 1], ordinal 1 yields two entries, ordinal 2 yields one,
      // and any other ordinal yields all three.
      1 -> vocabularies.filter {
        it.language == 1
      }
      2 -> vocabularies.filter {
        it.language == 0
      }
      else -> vocabularies
    }

    emitter.onNext(
      VocabularySortManager.sort(
        ArrayList(
          sortedVocabularies
        ), sortOrder
      )
    )
    // Completing right after the single onNext gives each subscription exactly one list.
    emitter.onComplete()
  }
}
