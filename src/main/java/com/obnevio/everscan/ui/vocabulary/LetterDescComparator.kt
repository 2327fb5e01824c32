/*
 * Reverse of the ascending letter order: lowercased letters compared Z to A, so entries whose
 * letter is null sort last.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

class LetterDescComparator : Comparator<VocabularyPro> {
    override fun compare(o1: VocabularyPro, o2: VocabularyPro): Int {
        val letter1 = o1.letter?.toLowerCase()
        val letter2 = o2.letter?.toLowerCase()
        return compareValues(letter2, letter1)
    }


}
