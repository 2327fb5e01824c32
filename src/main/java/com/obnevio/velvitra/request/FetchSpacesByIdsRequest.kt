/*
 * Turns a session string into the fetch-spaces call, adding the guids as a spaceIds array to the
 * JSON object created from that string.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import com.google.gson.JsonArray
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.manager.RetrofitManager
import com.evernote.asynctask.createGsonObject
import io.reactivex.ObservableSource

internal class FetchSpacesByIdsRequest(
    private val guids: Array<String>,
) : (String) -> ObservableSource<out SpaceBean> {
    override fun invoke(s: String): ObservableSource<out SpaceBean> {
        val jsonObject = createGsonObject(s, "session")
        val jsonArray = JsonArray()
        guids.forEach {
            // Empty guids are skipped, so ["x", ""] sends one id; if every guid is empty the
            // request still goes out with an empty array.
            if (!TextUtils.isEmpty(it)) {
                jsonArray.add(it)
            }
        }
        jsonObject.add("spaceIds", jsonArray)
        return RetrofitManager.getInstance().createApiService()
            .getSpacesByIds(s, jsonObject)
    }
}
