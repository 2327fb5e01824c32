/*
 * Singleton function returning each SyncEvent2 unchanged; observeFullSync uses it as a map step.
 */
package com.evernote.client

internal object IdentityMapper:(SyncEvent2)->SyncEvent2 {
    override fun invoke(p1: SyncEvent2): SyncEvent2 {
        return p1
    }
}
