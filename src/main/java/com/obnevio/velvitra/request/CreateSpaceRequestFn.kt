/*
 * Maps a JSON string to the create-space API call: it builds a Gson object from that string via
 * createGsonObject, adds the space name, and passes both to createSpace.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class CreateSpaceRequestFn(private val name: String) : Function1<String, ObservableSource<out CreateSpaceBean>> {
    override fun invoke(json: String): ObservableSource<out CreateSpaceBean> {
        val gsonObj = createGsonObject(json, "it")
        gsonObj.addProperty("spaceName", name)
        return RetrofitManager.getInstance().createApiService()
                .createSpace(json, gsonObj)
    }
}
