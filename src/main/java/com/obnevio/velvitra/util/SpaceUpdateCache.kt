/*
 * Keeps a JSON list of per-space update entries in AccountPrefs and lets one space's entry be
 * removed. The stored string is parsed with Gson, the first entry whose spaceId matches is
 * dropped, and the list is serialized and written back under the same key.
 */
package com.obnevio.velvitra.util

import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.velvitra.request.SpaceUpdateCache.SpaceList
import com.obnevio.utils.AccountPrefs
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object SpaceUpdateCache : AnkoLogger {

    /**
     * A parse failure is logged, and a failed or null parse falls back to a new empty SpaceList,
     * so callers always get a usable list.
     */
    private fun loadCachedUpdates(): SpaceList {
        val json = AccountPrefs.getString(Evernote.getAppContext(), "sp_co_space_space_update_count", "")
        val cached = try {
            Gson().fromJson(json, SpaceList::class.java)
        } catch (e: Exception) {
            info { e.toString() }
            null
        }
        return cached ?: SpaceList()
    }

    fun removeSpace(spaceId: String) {
        try {
            val updates = loadCachedUpdates()
            val len = updates.spaces.size
            // Only the first matching entry is removed; breaking right after removeAt also keeps
            // the loop from indexing past the shortened list.
            for (i in 0 until len) {
                if (spaceId == updates.spaces[i].spaceId) {
                    updates.spaces.removeAt(i)
                    break
                }
            }
            val appContext = Evernote.getAppContext()
            val jsonUnReadCount = try {
                Gson().toJson(updates)
            } catch (e: Exception) {
                info { e.toString() }
                // If serialization fails, the stored value is overwritten rather than left as it
                // was, and the method returns without the normal write.
                AccountPrefs.putString(appContext, "sp_co_space_space_update_count", "")
                return
            }
            AccountPrefs.putString(appContext, "sp_co_space_space_update_count", jsonUnReadCount)
        } catch (e: Exception) {
            info { e.toString() }
        }
    }
}
