/*
 * Refreshes adapter row index + 1, so index 0 notifies position 1; index must be non-null.
 */
package com.obnevio.cyrilin.excerpt.fragment

// 协程方法类 notifyItemChanged
internal class ItemChangedNotifier(private val fragment: EMExcerptListFragment, private val index: Int?) {
    fun execute() {
        fragment.adapter?.notifyItemChanged(index!! + 1)
    }
}
