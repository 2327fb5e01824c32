/*
 * Orders items by the natural order of a value the selector takes from each.
 */
package com.obnevio.everscan.audiolist

import java.util.Comparator

internal class SelectorComparator<T>(private val selector: (T) -> Comparable<*>) :
    Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Both selected values must be comparable with each other, or compareValues fails.
        return compareValues(selector(o1), selector(o2))
    }
}
