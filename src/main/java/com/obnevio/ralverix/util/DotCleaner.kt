package com.obnevio.ralverix.util

import android.content.ContentValues
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.data.RalveRixDataBase
import kotlin.concurrent.thread

/**
 * Tidies the local pen dots, at app launch and when a pen notebook screen closes: dots left
 * "uploading" by an upload that never finished go back to "not uploaded", so the next sync sends
 * them again, and dots with a negative time are deleted. Both run off the main thread.
 */
object DotCleaner {

    fun startCleanup() {
        resetUploadingDots()
        // A failure is logged by the database and ends as false.
        RalveRixDataBase.deleteNegativeTimeDots().subscribe()
    }

    /** Without a logged-in account there is no account database to reset. */
    private fun resetUploadingDots() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        thread {
            val values = ContentValues()
            values.put("upload", RalveRixDotData.UploadEnum.UN_UPLOAD.value)
            AccountUtils.defaultAccount().getDatabaseHelper().writableDatabase
                .update("ralverix_dots", values, "upload=?", arrayOf(RalveRixDotData.UploadEnum.UPLOADING.value))
        }
    }
}
