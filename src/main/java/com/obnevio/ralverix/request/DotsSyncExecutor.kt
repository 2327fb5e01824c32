/*
 * Uploads the pen dots of a notebook's unuploaded pages, one page per request. `syncDots` fills
 * `pendingPageGuids` from `NotebookPageDao` and calls `syncNextBatch`, which takes the first guid,
 * reads its dots from the offline store and sends them through `PenApi` with a `DotsSyncCallback`.
 * When the response code is zero, the callback calls `syncPatchDots` for that page and then
 * `syncNextBatch` again, so pages go in sequence until the queue empties and `successBlock` runs.
 * Any failure calls `requestFailed` and stops the chain.
 */
package com.obnevio.ralverix.request

import android.database.sqlite.SQLiteDatabase
import com.alibaba.fastjson.JSON
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookPageDao
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback
import org.json.JSONArray
import org.json.JSONObject

object DotsSyncExecutor {
    /**
     * Shared FIFO of page guids still to upload; the same list is reused, being cleared rather
     * than replaced.
     */
    private var pendingPageGuids: ArrayList<String>? = null

    fun syncDots(
        nbGuid: String,
        successBlock: () -> Unit,
        requestFailed: () -> Unit
    ) {
        val needUpDotsPageGuid = NotebookPageDao.queryUnuploadedPageGuids(nbGuid)
        val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        // Clearing comes before the empty check, so a call with nothing to upload also drops any
        // guids left by an earlier failed run.
        pendingPageGuids?.clear()
        if (needUpDotsPageGuid.isEmpty()) {
            // Nothing to upload: succeed immediately without sending a request.
            return successBlock()
        }
        if (pendingPageGuids == null) {
            pendingPageGuids = ArrayList()
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::EverBoardPagesLinkChecker::  syncDots：${needUpDotsPageGuid.joinToString()}")
        }
        pendingPageGuids?.addAll(needUpDotsPageGuid)
        syncNextBatch(
            noteBookGuid = nbGuid,
            successBlock = successBlock,
            requestFailed = requestFailed,
            database = database
        )
    }

    private fun syncNextBatch(
        noteBookGuid: String,
        successBlock: () -> Unit,
        requestFailed: () -> Unit,
        database: SQLiteDatabase
    ) {
        val batches = pendingPageGuids
        if (batches.isNullOrEmpty()) {
            successBlock()
            return
        }
        // Removed before the upload, so the recursive call from the callback moves on to the next
        // page.
        val pageGuid = batches.removeAt(0)
        val currentPageDots = DotFileManager.readDotsToSync(noteBookGuid, 0, pageGuid)
        val dotJsonArray = JSONArray()
        for (currentPageDot in currentPageDots) {
            val json = JSON.toJSONString(currentPageDot)
            val jsonObject = JSONObject(json)
            // `pageGuid` is carried once on the outer item, so it and `uploadEnum` are stripped
            // from each dot's object.
            jsonObject.remove("uploadEnum")
            jsonObject.remove("pageGuid")
            dotJsonArray.put(jsonObject)
        }
        val jsonArray = JSONArray()
        val perItem = JSONObject()
        // Each request's array holds exactly one item, and its dots go as a JSON string rather
        // than a nested array.
        perItem.put("page", 0)
        perItem.put("pageGuid", pageGuid)
        perItem.put("dots", dotJsonArray.toString())
        jsonArray.put(perItem)
        // The pen MAC is read again for every page, not once per sync.
        val penMac = PenBindingManager.getInstance().penMac
        PenApi.uploadPenNoteBookData(
            noteBookGuid,
            penMac,
            jsonArray,
            true,
            DotsSyncCallback(
                notebookGuid = noteBookGuid,
                pageGuid = pageGuid,
                successBlock = successBlock,
                requestFailed = requestFailed,
                database = database
            )
        )
    }

    private class DotsSyncCallback(
        private val notebookGuid: String,
        private val pageGuid: String,
        private val successBlock: () -> Unit,
        private val requestFailed: () -> Unit,
        private val database: SQLiteDatabase
    ) : Callback() {
        override fun onFailure(statusCode: Int, response: String?) {
            requestFailed.invoke()
        }

        override fun onSuccess(statusCode: Int, response: String?) {
            runCatching {
                // Unlike page deletion, a null body counts as a failure here and stops the chain.
                if (response == null) {
                    requestFailed.invoke()
                } else {
                    val commonResponse = JSONObject(response).optJSONObject("commonResponse")
                    // `optInt` returns 0 when `code` is absent or not numeric, so a
                    // `commonResponse` without a `code` counts as success.
                    if (commonResponse != null && commonResponse.optInt("code") == 0) {
                        DotFileManager.syncPatchDots(notebookGuid, 0, pageGuid, null)
                        DotsSyncExecutor.syncNextBatch(notebookGuid, successBlock, requestFailed, database)
                    } else {
                        requestFailed.invoke()
                    }
                }
            }.onFailure {
                requestFailed.invoke()
            }
        }
    }
}
