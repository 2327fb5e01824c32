/*
 * Deletes on the server the pages that the local database marks `is_delete = 1`, then removes them
 * locally. `deleteDeletedPages` splits them with `splitPageGuidBatches` (size argument 50) into
 * `pendingBatches` and starts `deleteNextBatch`. Each `DeletePagesCallback` calls
 * `deleteNextBatch` again, so requests run strictly one after another until the queue drains and
 * `successBlock` runs. The queue is shared object state, so a new call replaces the queue of one
 * still running.
 */
package com.obnevio.ralverix.request

import com.google.gson.Gson
import com.obnevio.coupon.controller.splitPageGuidBatches
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase as RalveRixPageDao
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

/**
 * 删除本地页面相关功能封装
 */
object DeleteEverBoardPages {
    /**
     * FIFO queue of guid batches still to send, consumed from the front; it stays null until the
     * first call that finds deleted pages.
     */
    private var pendingBatches: ArrayList<List<String>>? = null

    fun deleteDeletedPages(
            noteBookGuid: String,
            successBlock: () -> Unit,
            requestFailed: () -> Unit = {}
    ) {
        val dbDeletedPages: ArrayList<RalveRixNoteBookPageBean> =
                RalveRixPageDao.queryPageList(noteBookGuid, "AND is_delete = 1")
        // With nothing marked deleted, success is reported at once, no request is sent and
        // `pendingBatches` is left as it was.
        if (dbDeletedPages.isEmpty()) {
            successBlock()
        } else {
            pendingBatches = splitPageGuidBatches(dbDeletedPages, 50)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "RALVERIX::Page::  deleteEverBoardPages:: delete pages ${pendingBatches?.joinToString()}  ")
            }
            deleteNextBatch(
                    noteBookGuid,
                    {
                        successBlock()
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "RALVERIX::Page::  deleteEverBoardPages:: executePerRequest successBlock ")
                        }
                    },
                    requestFailed
            )
        }
    }

    private fun deleteNextBatch(
            noteBookGuid: String,
            successBlock: () -> Unit,
            requestFailed: () -> Unit
    ) {
        val batches = pendingBatches
        // A null or drained queue is the only place the chain ends successfully.
        if (batches.isNullOrEmpty()) {
            successBlock()
            return
        }
        // The batch is removed before sending, so the callback's recursive call picks up the next
        // batch rather than this one.
        val pageGuids = batches.removeAt(0)
        DeletePagesRequests.deletePagesRequest(
                DeletePagesCallback(
                        notebookGuid = noteBookGuid,
                        list = pageGuids,
                        successBlock = successBlock,
                        requestFailed = requestFailed
                ),
                notebookGuid = noteBookGuid,
                list = pageGuids
        )
    }

    private class DeletePagesCallback(
            private val notebookGuid: String,
            private val list: List<String>,
            private val successBlock: () -> Unit,
            private val requestFailed: () -> Unit
    ) : Callback() {
        /**
         * A transport failure stops the chain; `successBlock` is never called and the remaining
         * batches stay queued.
         */
        override fun onFailure(statusCode: Int, response: String?) {
            requestFailed.invoke()
        }

        override fun onSuccess(statusCode: Int, response: String?) {
            runCatching {
                // A null body or a non-zero code leaves this batch's local pages untouched but
                // still moves on to the next batch.
                if (response != null) {
                    val commonResponseBean = Gson().fromJson(response, CommonResponseBean::class.java)
                    if (statusCode == 200 && commonResponseBean.commonResponse.code == 0) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "RALVERIX::CRUD:: 删除成功了本地页  改状态 $list")
                        }
                        list.forEach { pageGuid ->
                            RalveRixPageDao.deleteLocalPage(notebookGuid, pageGuid, false)
                        }
                    }
                }
                DeleteEverBoardPages.deleteNextBatch(notebookGuid, successBlock, requestFailed)
            }.onFailure {
                requestFailed.invoke()
            }
        }
    }
}
