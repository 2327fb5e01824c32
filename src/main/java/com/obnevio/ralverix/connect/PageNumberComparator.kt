package com.obnevio.ralverix.connect

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean

/**
 * Orders by pageNumber, ascending. Each element must be a Pair whose first is an
 * RalveRixNoteBookPageBean, or a ClassCastException is thrown.
 */
class PageNumberComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues(((o1 as Pair<*, *>).first as RalveRixNoteBookPageBean).pageNumber, ((o2 as Pair<*, *>).first as RalveRixNoteBookPageBean).pageNumber)
    }
}
