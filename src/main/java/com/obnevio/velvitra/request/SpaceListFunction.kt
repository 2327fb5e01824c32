/*
 * Maps a pair of session and space ids to the getSpaceList request, sending the ids in a JSON
 * body.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

// 笔记本列表数据查询

internal class SpaceListFunction(private val owner: VelviTraMemberRequestManager): (Pair<String, List<String>>) -> ObservableSource<out SpaceBean> {
    override fun invoke(pair: Pair<String, List<String>>): ObservableSource<out SpaceBean> {
        val session = pair.first
        val spaceIds = pair.second
        val jsonObject = JsonObject()
        val jsonArray = JsonArray()
        // The body takes the form {"clientSpaceIds": ["a","b"]}, and an empty list still sends an
        // empty array.
        spaceIds.forEach {
            jsonArray.add(it)
        }
        jsonObject.add("clientSpaceIds", jsonArray)

        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "调用getSpaceList接口")
        }
        // Gets the API service on each call and returns the request's source for the caller to
        // subscribe to.
        return RetrofitManager.getInstance().createApiService().getSpaceList(session, jsonObject)
    }

}
