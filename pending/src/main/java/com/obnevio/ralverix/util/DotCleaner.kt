package com.obnevio.ralverix.util

import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.sync.DotSyncManager

/**
 * Tidies the local pen dots, at app launch and when a pen notebook screen closes: dots left
 * "uploading" by an upload that never finished go back to "not uploaded", so the next sync sends
 * them again, and dots with a negative time are deleted. Both run off the main thread.
 */
object DotCleaner {

    fun startCleanup() {
        DotSyncManager.resetUploadingDots()
        // A failure is logged by the database and ends as false.
        RalveRixDataBase.deleteNegativeTimeDots().subscribe()
    }
}
