/*
 * Enables the sync button at full opacity; does nothing when binding is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import kotlinx.coroutines.coroutineScope

suspend fun EMExcerptSyncFragment.enableSync() = coroutineScope {
        binding?.btnSync?.isEnabled = true
        binding?.btnSync?.alpha = 1f
}
