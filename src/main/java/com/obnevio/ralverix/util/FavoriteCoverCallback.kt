/*
 * Handles the cover image list response. A parsed list with code 0 and at least one image is
 * cached through setCachedCovers and passed to successBlock. A network failure, a parse error or
 * an empty list calls failedBlock instead.
 */
package com.obnevio.ralverix.util

import com.google.gson.Gson
import app.net.callback.ResponseHandler as HttpCallback

class FavoriteCoverCallback(
    private val successBlock: (ArrayList<FavoriteCoverImage>) -> Unit,
    private val failedBlock: () -> Unit
) : HttpCallback() {

    override fun onFailure(p0: Int, p1: String?) {
        failedBlock.invoke()
    }

    override fun onSuccess(p0: Int, p1: String?) {
        var delivered = false
        try {
            val result = p1?.run {
                Gson().fromJson(this, FavoriteCoverImageList::class.java)
            }
            val images = result?.images
            if (result != null && result.commonResponse.code == 0 && images != null && images.size > 0) {
                setCachedCovers(images)
                delivered = true
                successBlock.invoke(images)
            } else {
                failedBlock.invoke()
            }
        } catch (t: Throwable) {
            // Errors thrown by successBlock itself are rethrown, so failedBlock never runs after a
            // delivery.
            if (delivered) throw t
            failedBlock.invoke()
        }
    }
}
