/*
 * Uploads a batch of favorite pages one at a time. uploadPages resets the shared lists, queues the
 * batch in uploadedPages and starts uploadNextPage. uploadNextPage takes the head of the queue,
 * zips its dots and sends them with a FavoritePageUploadCallback. That callback appends each
 * accepted page to pendingPages, which getUploadedPages returns, and then calls uploadNextPage
 * again. Pages therefore go out in order, and the chain ends with successBlock once the queue is
 * empty. Both lists live in this singleton, so only one batch is tracked at a time.
 */
package com.obnevio.ralverix.request

import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.utils.ByteUtils.sendThirdPartyRequest

object FavoritePageUploader {

    /**
     * Holds the pages still waiting to be sent. The head is removed as each upload starts.
     */
    private var uploadedPages: ArrayList<FavoriteMetaPageBean>? = null
    /**
     * Holds the pages the server has accepted in this batch. FavoritePageUploadCallback fills it,
     * and it is passed to requestFailed when an error stops the batch.
     */
    private var pendingPages: ArrayList<FavoriteMetaPageBean>? = null

    fun getUploadedPages() = pendingPages


    fun uploadPages(
        favoriteGuid: String,
        syncPages: ArrayList<FavoriteMetaPageBean>,
        successBlock: () -> Unit,
        progressBlock: (Int) -> Unit,
        requestFailed: (ArrayList<FavoriteMetaPageBean>?) -> Unit
    ) {
        uploadedPages?.clear()
        pendingPages?.clear()

        // An empty batch sets both lists to null and succeeds at once without sending any request.
        if (syncPages.isEmpty()) {
            uploadedPages = null
            pendingPages = null
            successBlock()
            return
        }

        if (uploadedPages == null) {
            uploadedPages = arrayListOf()
        }

        if (pendingPages == null) {
            pendingPages = arrayListOf()
        }

        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "RALVERIX::RalveRixFavoritePageUploadExecutor::  syncDots：${syncPages.joinToString()}")
        }

        // For example, with pages A, B and C queued, A is sent first, and B only after A's reply
        // reports code 0.
        uploadedPages?.addAll(syncPages)

        return uploadNextPage(favoriteGuid, successBlock, progressBlock, requestFailed)
    }


    internal fun uploadNextPage(
        favoriteGuid: String,
        successBlock: () -> Unit,
        progressBlock: (Int) -> Unit,
        requestFailed: (ArrayList<FavoriteMetaPageBean>?) -> Unit
    ) {
        if (uploadedPages?.isEmpty() == true) {
            return successBlock()
        }
        // The page is removed before its zip and request run, so a failure leaves it out of both
        // the queue and the accepted list.
        val firstPage = uploadedPages?.removeAt(0) ?: return successBlock()

        FavoriteFileStore.zipPageDots(favoriteGuid, firstPage.guid)
            .subscribe({
                val url = "pen/uploadFavoritePageData"
                val provider = UploadPageBodyProvider(favoriteGuid, firstPage.guid, firstPage.degreeRotation, FavoriteFileStore.readDotsZipBytes(favoriteGuid, firstPage.guid))
                val callback = FavoritePageUploadCallback(firstPage, progressBlock, favoriteGuid, successBlock, requestFailed)
                sendThirdPartyRequest(url, provider, callback)
            }, {
                // A zip failure ends the batch and passes on the pages accepted so far.
                requestFailed.invoke(getUploadedPages())
            })
    }
}
