/*
 * Holds a nickname and an optional avatar URL for each uid in a process-wide ConcurrentHashMap, so
 * threads can read and write without external locking; an entry stays until it is replaced or
 * pruned by retainOnly.
 */
package app.profile

import java.util.concurrent.ConcurrentHashMap

object ProfileInfoCache {

    data class ProfileInfo(val nickName: String, val avatarUrl: String?)

    private val profiles = ConcurrentHashMap<Int, ProfileInfo>()

    fun getProfile(uid: Int): ProfileInfo? {
        return profiles[uid]
    }

    fun putProfile(uid: Int, nickName: String, avatarUrl: String?) {
        // A second put for the same uid replaces the earlier entry.
        profiles[uid] = ProfileInfo(nickName, avatarUrl)
    }

    /** Drops every profile but those of [uids]. */
    fun retainOnly(uids: Set<Int>) {
        // Removing keys from the key-set view removes their entries from the map itself.
        profiles.keys.retainAll(uids)
    }
}
