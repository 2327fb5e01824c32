/*
 * Maps a JSON string to one tombstone-list page request. The body holds the space id, the page
 * offset and the tombstone update count the manager holds for the space. The count is read when
 * the request is built, not when this function is created.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class TombstoneListRequestFn(
        private val spaceId: String,
        private val tombstoneOffset: Int?,
        private val manager: VelviTraManager
) : Function1<String, ObservableSource<out TombstoneListResponse>> {
    override fun invoke(json: String): ObservableSource<out TombstoneListResponse> {
        val gsonObj = createGsonObject(json, "it")
        gsonObj.addProperty("spaceId", spaceId)
        // A null offset becomes JSON null in the body.
        gsonObj.addProperty("offset", tombstoneOffset)
        gsonObj.addProperty("updateCount", manager.getTombstoneUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService()
                .getTombstoneList(json, gsonObj)
    }
}
