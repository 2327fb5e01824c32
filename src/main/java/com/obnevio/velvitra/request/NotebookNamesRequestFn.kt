/*
 * Maps a token string to the notebook-update API call. It builds a Gson object from the token via
 * createGsonObject, adds the space name and a JSON array of the notebook names in list order, and
 * passes token and object to getNotebookUpdate.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.google.gson.JsonArray
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class NotebookNamesRequestFn(
        private val spaceName: String,
        private val notebookNames: List<String>
) : Function1<String, ObservableSource<out UpdateDataBean>> {
    override fun invoke(token: String): ObservableSource<out UpdateDataBean> {
        val gsonObj = createGsonObject(token, "it")
        gsonObj.addProperty("spaceName", spaceName)
        // An empty notebookNames list still sends an empty array.
        val nameArray = JsonArray()
        for (name in notebookNames) {
            nameArray.add(name)
        }
        gsonObj.add("notebookNames", nameArray)
        return RetrofitManager.getInstance().createApiService()
                .getNotebookUpdate(token, gsonObj)
    }
}
