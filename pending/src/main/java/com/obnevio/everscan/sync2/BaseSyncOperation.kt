/*
 * Provides the shared base for sync operations. It holds the operation id and a completion flag,
 * which subclasses set through markCompleted after their callback has fired, and it builds
 * completion beans. isActive is always false here, and the volatile flag lets isCompleted be read
 * from other threads.
 */
package com.obnevio.everscan.sync2

import com.obnevio.everscan.ScanType
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager

abstract class BaseSyncOperation(override val id: String) : SyncOperation {
    @Volatile
    private var completed = false
    private var timestamp: Long = 0
    override fun getSize(): Long {
        return timestamp
    }

    override fun setTimeout(timeout: Long) {
        timestamp = timeout
    }

    override val isCompleted: Boolean
        get() = completed

    override val isActive: Boolean
        get() = false

    /**
     * Builds the bean from this id, the scan type's value, the device manager's delete-after-sync
     * setting and the failed flag. The failed flag is false by default, and a null type value
     * throws through the !! operator.
     */
    protected fun createCompleteBean(
        syncType: ScanType,
        failed: Boolean = false
    ): ItemSyncCompleteBean {
        return ItemSyncCompleteBean(
            id,
            syncType.value!!,
            EverScanDeviceManager.isCurrentDeleteAfterSync(),
            failed
        )
    }

    protected fun markCompleted() {
        completed = true
    }
}
