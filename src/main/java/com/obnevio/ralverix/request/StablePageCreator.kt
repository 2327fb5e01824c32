/*
 * Uploads a notebook's pages that are still flagged is_local_new_page=1 and not deleted. The pages
 * are ordered by NativeHistoryHelper, split into guid batches, and sent one batch at a time to
 * pen/createPenNotebookPage. The singleton queue pendingBatches holds the remaining batches. Each
 * successful batch clears the local-new flag for its pages and then sends the next batch from
 * inside the callback. An empty queue fires successBlock. Any failure stops the chain and calls
 * requestFailed, and the leftover batches stay queued until the next createStablePagesForNotebook
 * call resets the queue.
 */
package com.obnevio.ralverix.request

import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.coupon.controller.splitPageGuidBatches
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.utils.ByteUtils.sendThirdPartyRequest
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

/**
 * 把本地新建的页分批在服务端创建。
 */
object StablePageCreator {

  /**
   * Consumed from the front by sendNextBatch. Null or empty means there is nothing left to send.
   */
  private var pendingBatches: ArrayList<List<String>>? = null

  private fun sendNextBatch(
    noteBookGuid: String,
    successBlock: () -> Unit,
    requestFailed: () -> Unit
  ) {
    val batches = pendingBatches
    if (batches.isNullOrEmpty()) {
      successBlock.invoke()
      return
    }

    // The batch leaves the queue before its request is sent, so a later call never resends a batch
    // that failed.
    val pageGuidBatch = batches.removeAt(0)
    sendThirdPartyRequest(
      "pen/createPenNotebookPage",
      CreatePagesBodyProvider(noteBookGuid, pageGuidBatch),
      object : Callback() {
        override fun onSuccess(responseCode: Int, responseBody: String?) {
          // error() throws inside runCatching, so a non-zero code or a null body becomes a failure
          // result instead of escaping the callback.
          val res = runCatching {
            if (responseBody != null) {
              val response = Gson().fromJson(responseBody, CommonResponseBean::class.java)
              // A non-zero code leaves these pages marked as new and ends the loop as a failure.
              if (response.commonResponse.code == 0) {
                // 接口返回成功， 改pl页的本地状态
                pageGuidBatch.forEach {
                  if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::CRUD:: 创建成功了本地页  改状态 $it")
                  }
                  val writableDatabase = AccountUtils.defaultAccount().databaseHelper.writableDatabase
                  // The update matches on both page guid and notebook guid, so only this
                  // notebook's pages lose the local-new flag.
                  writableDatabase.execSQL(
                    "UPDATE ralverix_notebook_page SET is_local_new_page=0 WHERE page_guid= ? AND notebook_guid=? ",
                    arrayOf<Any>(it, noteBookGuid)
                  )
                }
              } else {
                error("createPenNotebookPage code ${response.commonResponse.code}")
              }
            } else {
              error("createPenNotebookPage empty body")
            }
            // Sending the next batch from inside this success path keeps requests strictly
            // sequential. An exception thrown while starting it is also reported as requestFailed.
            sendNextBatch(noteBookGuid, successBlock, requestFailed)
          }
          if (res.exceptionOrNull() != null) {
            requestFailed()
          }
        }

        override fun onFailure(responseCode: Int, responseBody: String?) {
          requestFailed()
        }
      })
  }

  fun createStablePagesForNotebook(noteBookGuid: String, successBlock: () -> Unit, requestFailed: () -> Unit) {
    // Clears any batches left from an earlier failed run.
    pendingBatches = null
    val localPages: List<RalveRixNoteBookPageBean> = RalveRixNotebookDatabase.queryPageList(
      noteBookGuid,
      "AND is_local_new_page = 1 AND is_delete = 0"
    )

    // Batches follow whatever order the helper returns.
    val orderPages = NativeHistoryHelper.orderPagesFromTail(noteBookGuid, localPages)
    prepareBatches(
      orderPages, successBlock, {
        if (Logger.isLoggable(4, null)) {
          Logger.log(4, null, null, "RALVERIX::Page::  createStablePages:: executePerRequest failed ")
        }
        requestFailed()
      }, noteBookGuid
    )
  }

  fun prepareBatches(
    localPages: List<RalveRixNoteBookPageBean>,
    successBlock: () -> Unit,
    requestFailed: () -> Unit,
    noteBookGuid: String
  ) {
    // No pending pages counts as success, and no request is made.
    if (localPages.isEmpty()) {
      successBlock.invoke()
      return
    }

    // The 50 is the size argument passed to splitPageGuidBatches, whose result replaces the queue.
    pendingBatches = splitPageGuidBatches(localPages, 50)
    if (Logger.isLoggable(4, null)) {
      Logger.log(
        4, null, null,
        "RALVERIX::Page::  createStablePages:: local pages :${pendingBatches?.joinToString()}  "
      )
    }
    // The caller's successBlock runs before the success log line.
    sendNextBatch(noteBookGuid, {
      successBlock()
      if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "RALVERIX::Page::  createStablePages:: executePerRequest successBlock ")
      }
    }, requestFailed)
  }
}
