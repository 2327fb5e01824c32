/*
 * Orders VocabularyPro items by creation time or by lower-cased letter, in the direction chosen by
 * sortType. Each descending mode swaps the arguments rather than negating the result.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

class VocabularyComparator<T>(
    @JvmField val sortType: Int
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        when (sortType) {
            // by letter, ascending
            1 -> {
                // compareValues puts a null letter before any non-null one, so items with no
                // letter come first in mode 1 and last in mode 3.
                compareValues(
                    (o1 as VocabularyPro).letter?.toLowerCase(),
                    (o2 as VocabularyPro).letter?.toLowerCase()
                )
            }
            // by letter, descending
            3 -> {
                compareValues(
                    (o2 as VocabularyPro).letter?.toLowerCase(),
                    (o1 as VocabularyPro).letter?.toLowerCase()
                )
            }
            // by creation time, ascending
            0 -> {
                compareValues((o1 as VocabularyPro).create_time, (o2 as VocabularyPro).create_time)
            }
            // by creation time, descending
            2 -> {
                compareValues((o2 as VocabularyPro).create_time, (o1 as VocabularyPro).create_time)
            }
            else -> throw NullPointerException()
        }
}
