/*
 * Holds the state shared by the sync operations: a settable size and a volatile completion flag.
 * Subclasses set that flag through markCompleted after they report to their callback. A helper
 * builds this id's completion bean. Upload is reported as not required unless a subclass overrides
 * it.
 */
package app.sydarex

import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager

abstract class AbstractSyncOperation(override val id: String) : SyncOperation {

    private var operationSize = 0L


    @Volatile
    private var completed = false

    override fun getSize(): Long {
        return operationSize
    }

    override fun setSize(size: Long) {
        operationSize = size
    }

    override fun isCompleted(): Boolean {
        return completed
    }

    /**
     * The delete flag is read from the device manager on every call, not stored in the operation.
     */
    protected fun createCompleteBean(
        syncType: ContentKind,
        withIsTriggeredBySync: Boolean = false,
    ) = ItemSyncCompleteBean(
        id = id,
        type = syncType.value!!,
        delete = EverScanDeviceManager.isCurrentDeleteAfterSync(),
        cmdSent = withIsTriggeredBySync
    )

    protected fun markCompleted() {
        completed = true
    }

    override fun isUploadRequired(): Boolean {
        return false
    }
}
