/*
 * Creates favorites on the server and in local storage, and sends tracking events for the favorite
 * screens. createNewFavorite shows a progress dialog and gets a cover id from getFavoriteCovers.
 * It then reads the stored favorite list to pick an unused numbered default name and posts the
 * name, a new guid and the cover to the createFavorite endpoint. A response code of 0 saves a new
 * FavoriteInfo to FavoriteDatabase and writes its book file. Every other outcome shows a toast,
 * calls failedBlock and dismisses the dialog. The three track methods all go through sendEvent
 * with a fixed page key.
 */
package com.obnevio.ralverix.util

import android.util.Log
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.database.FavoriteDatabase
import app.net.callback.ResponseHandler as HttpCallback
import interceptor.AppEventBusHolder as HttpClient
import logging3.Timber as Logger
import org.json.JSONObject
import app.sync.SyncUtils as TrackingParams

object FavoriteActions {

    /**
     * Builds the extra event parameters. The user id is added under "user_id" through
     * TrackingParams, and favorite_id is added only when favoriteKey is non-null, so events
     * without a favorite carry no such key.
     */
    internal fun sendEvent(elementKey: String, elementValue: String, favoriteKey: String?) {
        val map = HashMap<String, String>().apply {
            TrackingParams.putUserId(this, "user_id")
            if (favoriteKey != null) {
                put("favorite_id", favoriteKey)
            }
        }
        Tracker.trackEvent("yx_pen", elementKey, elementValue, null, map)
    }

    fun createNewFavorite(
        successBlock: (String) -> Unit,
        failedBlock: () -> Unit
    ) {
        ProgressDialogHelper.showProgressDialog()
        // All remaining work runs inside the cover callback. An empty cover string means no cover
        // list could be obtained, and it ends in the failure path below.
        getFavoriteCovers { result ->
            FavoriteDatabase.getFavoriteList()
                .subscribe(FunctionConsumer<ArrayList<FavoriteInfo>?> { favoriteList ->
                    var defaultName = "收藏夹（1）"
                    // Picks the first numbered name not already used, counting from 1. Example:
                    // with stored names (1) and (2), (1) matches, so the loop tries (2) with index
                    // now 3. (2) matches, so it tries (3), which is free, and the favorite gets
                    // number 3. Only exact name matches count, so with only (2) stored the result
                    // is (1).
                    if (!favoriteList.isNullOrEmpty()) {
                        var index = 2
                        while (true) {
                            var same = false
                            for (item in favoriteList) {
                                if (item.name == defaultName) {
                                    same = true
                                    break
                                }
                            }
                            if (!same) {
                                break
                            }
                            defaultName = "收藏夹（${index++}）"
                        }
                    }
                    val finalName = defaultName
                    // The guid is generated here, sent to the server and stored in the local
                    // FavoriteInfo, so both sides refer to the favorite by the same value.
                    val guid = Evernote.randomUuid()
                    val finalCover = result
                    val callback = object : HttpCallback() {

                        // Only code 12024 gets an extra info log. Any other code, including the
                        // 404 passed below for a missing cover, goes straight to the shared
                        // failure path.
                        override fun onFailure(errorCode: Int, p1: String?) {
                            if (errorCode == 12024) {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "RALVERIX FAVORITE createNewFavorite 收藏夹已存在")
                                }
                            }
                            showCreateFailure()
                        }

                        override fun onSuccess(p0: Int, p1: String?) {
                            try {
                                val response = p1?.run {
                                    Gson().fromJson(this, CommonResponseBean::class.java)
                                }
                                // A null body or a null commonResponse makes this comparison false
                                // and leads to the failure path.
                                if (response?.commonResponse?.code == 0) {
                                    val info = FavoriteInfo()
                                    info.guid = guid
                                    info.name = finalName
                                    info.cover = finalCover
                                    info.metaHash = ""
                                    info.sortOperationTime = System.currentTimeMillis()
                                    info.updateTime = System.currentTimeMillis()
                                    FavoriteDatabase.saveFavorite(info)
                                        .subscribe(FunctionConsumer(GuidSuccessCallback(successBlock, guid)))
                                    // The new favorite's book file starts with an empty page list.
                                    // A failed file write only logs a warning and does not call
                                    // failedBlock.
                                    FavoriteFileStore
                                        .writeFavoriteBookFile(
                                            info,
                                            ArrayList(),
                                            GuidPageListHandler(guid),
                                            {
                                                // The favorite stands in the database; only its local book file is missing.
                                                if (Logger.isLoggable(Log.WARN, null)) {
                                                    Logger.log(Log.WARN, null, null, "RALVERIX FAVORITE createNewFavorite book file of $guid not written")
                                                }
                                            }
                                        )
                                } else {
                                    showCreateFailure()
                                }
                            } catch (t: Throwable) {
                                // Any exception while parsing the body or building and saving the
                                // favorite is logged and reported as a failed creation.
                                if (Logger.isLoggable(Log.WARN, null)) {
                                    Logger.log(Log.WARN, null, t, "RALVERIX FAVORITE createNewFavorite failed")
                                }
                                showCreateFailure()
                            }
                        }

                        // This is the only place in this file where the progress dialog opened at
                        // the start is dismissed.
                        private fun showCreateFailure() {
                            ToastUtils.show(R.string.new_favorite_failed)
                            failedBlock.invoke()
                            ProgressDialogHelper.dismissProgressDialog()
                        }
                    }
                    // Without a cover the favorite can't be created on the server.
                    if (finalCover.isEmpty()) {
                        callback.onFailure(404, "")
                    } else {
                        val json = JSONObject()
                        json.put("name", finalName)
                        json.put("guid", guid)
                        json.put("cover", finalCover)
                        val request = HttpClient.getInstance().post()
                        // serviceUrl and authToken each fall back to empty when the network is
                        // unreachable or the account lookup throws. The request is still sent
                        // either way.
                        val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                AccountUtils.defaultAccount().info().serviceUrl
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }
                        } else {
                            ""
                        }
                        request.url("$serviceUrl/third/pen/createFavorite")
                        var authToken = ""
                        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                authToken = AccountUtils.defaultAccount().info().authToken
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        request.addHeader("auth", authToken)
                        request.body(json.toString())
                        request.execute(callback)
                    }
                })
        }
    }
    
    
    /**
     * The page key becomes sendEvent's elementKey, and this method's elementKey becomes its
     * elementValue. The parameter names therefore shift by one position.
     */
    fun trackFavoritesCabinet(elementKey: String, favoriteKey: String?) {
        sendEvent("favorites_cabinet", elementKey, favoriteKey)
    }
    
    fun trackFavoriteList(elementKey: String, favoriteKey: String?) {
        sendEvent("favorite_list", elementKey, favoriteKey)
    }
    
    fun trackFavoritePage(elementKey: String, favoriteKey: String?) {
        sendEvent("favorite_page", elementKey, favoriteKey)
    }
}
