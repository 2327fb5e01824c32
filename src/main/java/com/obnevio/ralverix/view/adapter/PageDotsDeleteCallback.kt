/*
 * Handles the server answer to deleting a notebook page from the content list. Code 200 deletes
 * the page locally and drops its uploaded dots. A 404 failure marks the page deleted in the
 * notebook database, queries the last active page, refreshes the delete icon and notifies the
 * adapter's delete callback. Every path dismisses the progress dialog.
 */
package com.obnevio.ralverix.view.adapter

import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.BookType as BoardType
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder
import app.net.callback.ResponseHandler as Callback

class PageDotsDeleteCallback(
    private val adapter: RalveRixContentAdapter,
    private val bean: RalveRixNoteBookPageBean,
    private val pageGuid: String,
    private val holder: RalveRixContentViewHolder
) : Callback() {
    override fun onFailure(code: Int, errorInfo: String?) {
        // Other failure codes change nothing locally and only close the dialog.
        if (code == 404) {
            RalveRixNotebookDatabase.markPageDeleted(bean.notebookGuid, pageGuid)

            // The flag is true only when the adapter's cover detail has the EVER_BOARD_PRO bookId;
            // the query's result is not used here.
            NotebookPageDao.queryCurrentActiveLastPage(
                adapter.mNoteBookGuid,
                CoverManager.getCoverDetail(adapter.noteBookType)?.bookId == BoardType.EVER_BOARD_PRO.bookId
            )

            adapter.updateDeleteIcon(holder)
            adapter.deleteCallback?.invoke()
        }
        ProgressDialogHelper.dismissProgressDialog()
    }

    override fun onSuccess(code: Int, result: String?) {
        // Any other success code leaves local data untouched.
        if (code == 200) {
            adapter.deletePageLocal(bean.notebookGuid, pageGuid, holder)
            // Removes the page's already uploaded dots from the local table
            val notebookGuid: String = bean.notebookGuid
            // Dots whose upload value differs from UPLOADED match no row and stay in the table.
            val selectColumn = "AND upload=${RalveRixDotData.UploadEnum.UPLOADED.value}"
            // DELETE FROM ralverix_dots WHERE page_guid=? AND notebook_id=? + selectColumn
            NotebookPageDao.deleteDots(notebookGuid, pageGuid, selectColumn)
        }
        ProgressDialogHelper.dismissProgressDialog()
    }
}
