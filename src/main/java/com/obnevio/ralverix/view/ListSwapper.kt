/*
 * Swaps positions i and j in place, so the list must be mutable at runtime.
 */
package com.obnevio.ralverix.view

import java.util.Collections

internal class ListSwapper<T>(private val list: List<T>) : (Int, Int) -> Unit {
    override fun invoke(i: Int, j: Int) {
        Collections.swap(list, i, j)
    }
}
