/*
 * Orders vocabulary entries by create_time, oldest first, using compareValues on the raw
 * timestamps.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

class DateAscComparator : Comparator<VocabularyPro> {
    override fun compare(o1: VocabularyPro, o2: VocabularyPro): Int {
        return compareValues(o1.create_time, o2.create_time)
    }
}
