/*
 * Sends pen notebook requests as JSON POST bodies to the default account's service URL, with its
 * auth token in the auth header, and passes the reply to the given ResponseHandler. Each request
 * first checks the network. If it is unreachable, it calls onFailure(404, "") on the caller's
 * thread without sending anything. The URL and the token are looked up again for every request.
 */
package com.obnevio.ralverix.api

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType
import interceptor.AppEventBusHolder as HttpRequest
import app.net.callback.ResponseHandler
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONArray
import org.json.JSONObject

object PenApi : AnkoLogger {

    /**
     * Returns an empty string when the network is unreachable or when the account lookup throws;
     * the exception is only printed.
     */
    fun getAuthToken(): String {
        var authToken = ""
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                authToken = AccountUtils.defaultAccount().info().authToken
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return authToken
    }

    /**
     * Follows the same rules as getAuthToken: an empty string when offline or when the lookup
     * fails, which would leave only the path in the request URL.
     */
    fun getBaseUrl(): String {
        var baseUrl = ""
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                baseUrl = AccountUtils.defaultAccount().info().serviceUrl
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return baseUrl
    }

    /**
     * 获取笔记本的页面信息列表
     */
    fun fetchPageInfoList(
        notebookGuid: String,
        response: ResponseHandler,
        requestTag: String?
    ) {
        // 受限时不发起请求，直接返回 404
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // The handler's onFailure runs synchronously here, so the caller must be ready for the
            // callback before this method returns.
            response.onFailure(404, "")
            return
        }
        val json = JSONObject()
        json.put("notebookGuid", notebookGuid)
        val builder = HttpRequest.getInstance().post()
        // A null tag sends the request untagged.
        if (requestTag != null) {
            builder.tag(requestTag)
        }
        // The body carries only the notebookGuid field.
        builder.url("${getBaseUrl()}/third/pen/getPageInfoList")
            .addHeader("auth", getAuthToken())
            .body(json.toString())
            .execute(response)
    }

    /**
     * 获取触屏笔列表及触屏笔记本列表
     */
    fun fetchPenNotebookList(
        response: ResponseHandler
    ) {
        // 受限时不发起请求，直接返回 404
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            response.onFailure(404, "")
            return
        }
        val jsonObject = JSONObject()
        val supportCovers = JSONArray()
        // Every cover type id is sent, so adding an RalveRixNotebookType value changes this request
        // body.
        for (cover in RalveRixNotebookType.values()) {
            supportCovers.put(cover.id)
        }
        info { "getPenListAndPenNotebookList supportCoversParam=$supportCovers" }
        jsonObject.put("supportCovers", supportCovers)

        HttpRequest.getInstance().post().url("${getBaseUrl()}/third/pen/getPenListAndPenNotebookList")
            .addHeader("auth", getAuthToken())
            .body(jsonObject.toString())
            .execute(response)
    }

    /**
     * 更新触屏笔记本信息
     */
    fun updatePenNotebook(
        notebookGuid: String,
        name: String,
        cover: Int,
        isLock: Boolean,
        response: ResponseHandler
    ) {
        // 受限时不发起请求，直接返回 404
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            response.onFailure(404, "")
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("notebookGuid", notebookGuid)
        jsonObject.put("name", name)
        jsonObject.put("cover", cover)
        // The isLock argument is sent under the isActive key.
        jsonObject.put("isActive", isLock)

        HttpRequest.getInstance().post()
            .url("${getBaseUrl()}/third/pen/updatePenNotebookInfo")
            .addHeader("auth", getAuthToken())
            .body(jsonObject.toString())
            .execute(response)
    }
}
