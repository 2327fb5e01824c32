/*
 * Builds the generate-link call for one space. From the session it creates a JSON body, adds the
 * spaceId given at construction, and returns the observable from the Retrofit API service.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class GenerateSpaceLinkRequest(private val spaceId: String) :
    (String) -> ObservableSource<out GenerateLinkResponseBean> {
    override fun invoke(session: String): ObservableSource<out GenerateLinkResponseBean> {
        val jsonObject = createGsonObject(session, "session")
        jsonObject.addProperty("spaceId", spaceId)
        // The session goes into the body and is also passed as its own argument.
        return RetrofitManager.getInstance().createApiService()
            .generateSpaceLink(session, jsonObject)
    }
}
