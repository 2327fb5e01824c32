/*
 * Sends the same change notification as syncItemChangedOne for position; skipped when
 * excerptsAdapter is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import kotlinx.coroutines.coroutineScope

suspend fun EMExcerptSyncFragment.syncItemChangedTwo(position: Int) = coroutineScope {
        excerptsAdapter?.notifyItemChanged(position)
}
