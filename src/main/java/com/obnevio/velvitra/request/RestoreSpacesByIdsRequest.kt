package com.obnevio.velvitra.request

import android.text.TextUtils
import com.google.gson.JsonArray
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.manager.RetrofitManager
import com.evernote.asynctask.createGsonObject
import io.reactivex.ObservableSource

internal class RestoreSpacesByIdsRequest(
    private val guids: Array<String>,
) : (String) -> ObservableSource<out CommonResponseBean> {
    /**
     * The request is sent even if every id was empty; spaceIds is then [].
     */
    override fun invoke(s: String): ObservableSource<out CommonResponseBean> {
        val jsonObject = createGsonObject(s, "session")
        val jsonArray = JsonArray()
        guids.forEach {
            // Empty ids are dropped here; non-empty duplicates pass through as given.
            if (!TextUtils.isEmpty(it)) {
                jsonArray.add(it)
            }
        }
        jsonObject.add("spaceIds", jsonArray)
        return RetrofitManager.getInstance().createApiService()
            .restoreSpacesByIds(s, jsonObject)
    }
}
