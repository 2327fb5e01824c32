/*
 * Builds and sends the favorite feature's requests. The base URL and auth token come from the
 * default account, and each request reports back through a callback the caller supplies. Both
 * getters return an empty string when the network is unreachable or the account lookup throws. In
 * that case callers get a relative path or a blank auth header instead of an exception.
 * modifyFavorite checks connectivity before building anything and reports 404 to the callback
 * instead of sending.
 */
package com.obnevio.ralverix.request

import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.utils.ByteUtils
import interceptor.AppEventBusHolder
import java.net.HttpURLConnection
import app.net.callback.ResponseHandler as Callback
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

object EverFavoriteRequestHelper : AnkoLogger {

    /**
     * 获取请求的服务地址
     * */
    fun getBaseUrl(): String {
        val isOfflineMode = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
        var baseUrl = ""
        if (!isOfflineMode) {
            try {
                baseUrl = AccountUtils.defaultAccount().accountInfo.serviceUrl()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return baseUrl
    }

    fun getAuthToken(): String {
        val isOfflineMode = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
        var authToken = ""
        if (!isOfflineMode) {
            try {
                authToken = AccountUtils.defaultAccount().accountInfo.authToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return authToken
    }

    fun fetchFavoriteCoverImageList(callback: Callback) {
        // The body supplier returns an empty string, so this request carries only the route.
        ByteUtils.sendThirdPartyRequest("pen/getFavoriteCoverImageList", { "" }, callback)
    }

    @Keep
    data class UploadFavoritePageDataRequest(
        val favoriteGuid: String,
        val page: Int,
        val pageGuid: String?,
        val area: List<AreaVO>?,
        val image: String?,
        val noteTitle: String,
        val viewSizeWidth: Int = 176,
        val viewSizeHeight: Int = 250,
    )

    fun modifyFavorite(
        guid: String,
        name: String,
        cover: String,
        callback: Callback
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // No request is built; the callback's onFailure receives 404 with an empty message.
            callback.onFailure(HttpURLConnection.HTTP_NOT_FOUND, "")
            return
        }
        val params = JSONObject().apply {
            put("guid", guid)
            put("name", name)
        }.apply {
            put("cover", cover)
        }

        var request = AppEventBusHolder.getInstance().newRequest()

        request.url(getBaseUrl() + "/third/pen/modifyFavorite")
        /**
         * The token goes in an "auth" header, while the JSON body holds guid, name and cover.
         */
        request.addHeader("auth", getAuthToken())
        request.body(params.toString()).execute(callback)
    }
}
