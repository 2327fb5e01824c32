/*
 * Resets the upload state of dots for every page row whose latest_timestamp is '0', turning
 * UPLOADED dots back to UN_UPLOAD. Each page is matched by notebook guid plus either its page guid
 * or its numeric page id. After all rows, it emits a single true and completes.
 */
package com.obnevio.ralverix.database

import com.evernote.MiscUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

object PendingPageDotUpdater : ObservableOnSubscribe<Boolean> {

    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val readableDatabase = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        val page = readableDatabase.rawQuery(
            "SELECT * FROM ralverix_notebook_page WHERE latest_timestamp='0'", null
        )
    
        // Marks the uploaded dots of each page without a timestamp as not uploaded again
        while (page.moveToNext()) {
            val notebookGuid = MiscUtils.getColumnString(page, "notebook_guid", "cursor.getString(cursor.\u2026PageTable.NOTEBOOK_GUID))")
            val pageId = page.getInt(page.getColumnIndex("page_id"))
            val pageGuid = MiscUtils.getColumnString(page, "page_guid", "cursor.getString(cursor.\u2026BookPageTable.PAGE_GUID))")
            // The page guid is used only when it is non-empty and differs from the id's text. For
            // example, id 12 with guid "12" or "" falls back to page_id, while guid "a7" uses
            // page_guid.
            val byPageGuid = pageGuid.isNotEmpty() && pageId.toString() != pageGuid
            // The argument array must match the chosen clause: two placeholders with the page
            // guid, one when the page id is written inline.
            readableDatabase.execSQL(
                "UPDATE ralverix_dots SET upload=\"${RalveRixDotData.UploadEnum.UN_UPLOAD.value}\" WHERE notebook_id=? AND ${
                    if (byPageGuid) "page_guid=?" else "page_id='$pageId'"
                } AND upload=\"${RalveRixDotData.UploadEnum.UPLOADED.value}\"",
                if (byPageGuid) arrayOf<Any?>(notebookGuid, pageGuid) else arrayOf<Any?>(notebookGuid)
            )
        }
    
        // The cursor is closed before emitting, so subscribers never run with it still open.
        page.close()
    
        emitter.onNext(true)
        emitter.onComplete()
    }
    
}
