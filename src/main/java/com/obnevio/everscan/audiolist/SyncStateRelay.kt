package com.obnevio.everscan.audiolist

import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.library.types.SyncState

/**
 * Carries an item's sync failure (file too large, quota used up) from the audio list's rows to
 * the open AudioListFragment, which shows the matching banner. Only live subscribers receive it.
 */
object SyncStateRelay {

    val relay: PublishRelay<SyncState> = PublishRelay.create()
}
