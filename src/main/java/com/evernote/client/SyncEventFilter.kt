/*
 * Passes only SyncDone and SyncError events, so observeFullSync reacts to finished syncs.
 */
package com.evernote.client

internal object SyncEventFilter: (SyncEvent2)->Boolean {
    override fun invoke(p1: SyncEvent2): Boolean {
        return p1 is SyncEvent2.SyncDone||p1 is SyncEvent2.SyncError
    }
}
