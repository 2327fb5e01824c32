/*
 * Maps a JSON string to the space-limit API call: it builds a Gson object from it via
 * createGsonObject, adds the space id, and passes the string and object to getSpaceLimit.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class SpaceLimitRequestFn(private val spaceId: String) : Function1<String, ObservableSource<out SpaceLimitBean>> {
    override fun invoke(json: String): ObservableSource<out SpaceLimitBean> {
        val gsonObj = createGsonObject(json, "it")
        gsonObj.addProperty("spaceId", spaceId)
        return RetrofitManager.getInstance().createApiService()
                .getSpaceLimit(json, gsonObj)
    }
}
