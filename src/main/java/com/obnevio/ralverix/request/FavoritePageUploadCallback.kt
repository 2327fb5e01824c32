/*
 * Handles the server's reply for one page upload and keeps the page chain going. When the reply's
 * commonResponse code is 0, it stores the page in FavoriteDatabase and appends it to the
 * uploader's accepted-page list. It then reports that list's size as progress and asks
 * FavoritePageUploader for the next page. Any other code, a null body, a thrown exception or a
 * transport failure stops the chain and hands the pages accepted so far to requestFailed.
 */
package com.obnevio.ralverix.request

import app.net.callback.ResponseHandler as Callback
import com.google.gson.Gson
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.database.FavoriteDatabase

/**
 * Holds the page being sent and the caller's callbacks. The callbacks are passed back unchanged to
 * uploadNextPage, so the whole batch shares one set of callbacks.
 */
class FavoritePageUploadCallback(private val syncPage: FavoriteMetaPageBean, private val progressBlock: (Int) -> Unit,
                                 private val favoriteGuid: String,
                                 private val requestSuccess: () -> Unit,
                                 private val requestFailed: (ArrayList<FavoriteMetaPageBean>?) -> Unit) : Callback() {
    override fun onSuccess(statusCode: Int, response: String?) {
        runCatching {
            val isSuccessRequest = response != null &&
                    Gson().fromJson(response, CommonResponseBean::class.java)?.commonResponse?.code == 0
            if (isSuccessRequest) {
                // The cover value is stored as the page type. The insert is subscribed with no
                // handlers, so its outcome does not affect progress or the next upload.
                FavoriteDatabase.insertPage(FavoritePageBean().apply {
                    this.favoriteGuid = this@FavoritePageUploadCallback.favoriteGuid
                    this.type = syncPage.cover
                    this.oriPageNumber = syncPage.oriPageNumber
                    this.pageGuid = syncPage.guid
                }).subscribe()
                FavoritePageUploader.getUploadedPages()?.add(syncPage)
                // Progress is a running count, for example 3 after the third accepted page, and it
                // falls back to 0 if the list has been reset to null.
                progressBlock.invoke(FavoritePageUploader.getUploadedPages()?.size ?: 0)
                FavoritePageUploader.uploadNextPage(favoriteGuid, requestSuccess, progressBlock, requestFailed)
            } else {
                requestFailed.invoke(FavoritePageUploader.getUploadedPages())
            }
        }.onFailure {
            if (logging3.Timber.isLoggable(5, null)) {
                logging3.Timber.log(5, null, it, "RALVERIX::RalveRixFavoritePageUploadExecutor:: executeUploadRequest onFailure")
            }
            requestFailed.invoke(FavoritePageUploader.getUploadedPages())
        }
    }

    override fun onFailure(statusCode: Int, response: String?) {
        if (logging3.Timber.isLoggable(5, null)) {
            logging3.Timber.log(5, null, null, "RALVERIX::RalveRixFavoritePageUploadExecutor:: executeUploadRequest $response")
        }
        requestFailed.invoke(FavoritePageUploader.getUploadedPages())
    }
}
