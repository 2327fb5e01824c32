/*
 * Orders entries by their letter field, lowercased with the default locale, A to Z; compareValues
 * puts a null letter before any non-null one.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

class LetterAscComparator : Comparator<VocabularyPro> {
    override fun compare(o1: VocabularyPro, o2: VocabularyPro): Int {
        val letter1 = o1.letter?.toLowerCase()
        val letter2 = o2.letter?.toLowerCase()
        return compareValues(letter1, letter2)
    }


}
