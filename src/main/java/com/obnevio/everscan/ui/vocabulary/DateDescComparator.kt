/*
 * Orders vocabulary entries newest first by swapping the create_time operands passed to
 * compareValues.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

class DateDescComparator : Comparator<VocabularyPro> {
    override fun compare(o1: VocabularyPro, o2: VocabularyPro): Int {
        return compareValues(o2.create_time, o1.create_time)
    }
}
