/*
 * Receives byte increments during a sync, then a final item list or error.
 */
package com.obnevio.everscan.sync2

import com.obnevio.everscan.bean.ItemSyncCompleteBean

interface SyncCallback {

    fun onProgress(receivedBytes: Long)

    fun onComplete(info: List<ItemSyncCompleteBean>?, error: String?)

}
