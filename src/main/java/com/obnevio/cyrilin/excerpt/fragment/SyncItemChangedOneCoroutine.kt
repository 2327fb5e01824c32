/*
 * Notifies excerptsAdapter that the item at position changed; skipped when the adapter is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import kotlinx.coroutines.coroutineScope

suspend fun EMExcerptSyncFragment.syncItemChangedOne(position: Int) = coroutineScope {
        excerptsAdapter?.notifyItemChanged(position)
}
