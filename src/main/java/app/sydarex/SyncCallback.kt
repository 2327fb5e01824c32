package app.sydarex

import com.obnevio.everscan.bean.ItemSyncCompleteBean

interface SyncCallback {
    fun reportProgress(size: Long)

    /**
     * whenever onComplete is called, it means this operation is completed
     */
    fun onComplete(beans: List<ItemSyncCompleteBean>?, error: String?)

}
