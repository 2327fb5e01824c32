/*
 * A function run inside Anko's doAsync that stores one space's update count. It loads the cached
 * space list from SpaceUpdateCache, changes the matching entry or appends a new one, and writes
 * the whole list back as JSON under a single account preference key.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.obnevio.utils.AccountPrefs
import org.jetbrains.anko.AnkoAsyncContext

class UpdateSpaceCountAsync(private val owner: SpaceUpdateCache, private val spaceId: String, private val updateCount: Int) :
        (AnkoAsyncContext<SpaceUpdateCache>) -> Unit {

    public override fun invoke(doAsync: AnkoAsyncContext<SpaceUpdateCache>) {
        try {
            val bean = owner.loadSpaceList()
            // Only the first entry with this spaceId is updated. TextUtils.equals also counts two
            // nulls as equal.
            val findResult = bean.spaces.firstOrNull { TextUtils.equals(spaceId,it.spaceId)}
            if (findResult != null) {
                findResult.spaceUpdateCount = updateCount
            } else {
                val spaceEntry = SpaceUpdateCache.SpaceList.SpaceEntry()
                spaceEntry.spaceId = spaceId
                spaceEntry.spaceUpdateCount = updateCount
                bean.spaces.add(spaceEntry)
            }
            AccountPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", with(owner) { bean.toJson() })
        } catch (e: Exception) {
            val tag = owner.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
    }
}
