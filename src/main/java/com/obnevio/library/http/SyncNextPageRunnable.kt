/*
 * Runs after a page of materials is pulled. If the page says more exist, it resets the syncing
 * lock and pulls again from the last material's id. Otherwise it logs completion, resets the lock
 * and pushes local changes.
 */
package com.obnevio.library.http

import android.util.Log
import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import io.reactivex.functions.Action

internal class SyncNextPageRunnable(
    private val service: LibrarySyncService,
    private val bean: LibraryDataBean,
    private val materialList: ArrayList<Material>,
    private val timestamp: Long
) : Action {
    override fun run() {
        if (bean.hasMore) {
            service.resetSyncingLock()
            val lastId = materialList.last().materialId
            // A null materialId is passed on as an empty string.
            service.pullMaterials(timestamp, lastId ?: "")
        } else {
            val tag = service.javaClass.simpleName
            if (Log.isLoggable(tag, Log.INFO))
                Log.i(tag, "pull completed")
            service.resetSyncingLock()
            service.pushLocalChanges()
        }
    }
}
