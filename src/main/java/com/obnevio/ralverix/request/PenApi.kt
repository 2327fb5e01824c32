/*
 * Builds the pen-related server requests against the default account's service URL. Each endpoint
 * first checks connectivity: offline, it calls the callback's onFailure(404, "") synchronously and
 * sends nothing. Online, it takes a new request from AppEventBusHolder and sets the URL from
 * getBaseUrl plus a fixed /third/pen path. It adds the auth header from getAuthToken, serialises a
 * JSONObject as the body and executes it with the caller's callback. getBaseUrl and getAuthToken
 * fall back to an empty string when offline or when the account lookup throws, so a request can go
 * out with a bare path or an empty token.
 */
package com.obnevio.ralverix.request

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.connect.guide.RalveRixCodeType
import com.obnevio.ralverix.viewmodel.NotebookType
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PenApi : AnkoLogger {

    /**
     * takeIf { !it } turns the offline case into null, so the trailing elvis supplies the empty
     * string without touching the account.
     */
    fun getBaseUrl(): String =
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
            .takeIf { !it }
            ?.let {
                try {
                    AccountUtils.defaultAccount().info.serviceUrl
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
            ?: ""

    /**
     * Same pattern as getBaseUrl but returns the account's authToken, which every request here
     * sends as its auth header.
     */
    fun getAuthToken(): String {
        return DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { !it }?.let {
            try {
                AccountUtils.defaultAccount().info.authToken
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } ?: ""
    }


    /**
     * Requests pen data for a notebook; page and latestTimeStamp go into the JSON body unchanged,
     * and the optional tag is set on the request.
     */
    fun getPenNotebookData(
        notebookGuid: String,
        page: Int,
        pageGuid: String?,
        latestTimeStamp: Long,
        response: Callback,
        tag: String? = null
    ) {
        // takeIf { it } keeps true only when offline; apply then returns that non-null true, so
        // the elvis branch that builds the request is skipped.
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            response.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run request@{
            tag?.run {
                this@request.tag(this)
            }
            JSONObject().run {
                put("notebookGuid", notebookGuid)
                put("page", page)
                put("latestTimeStamp", latestTimeStamp)
                // org.json's put with a null value removes the key, so a null pageGuid leaves the
                // field out of the body.
                put("pageGuid", pageGuid)
                url(getBaseUrl() + "/third/pen/getPenNoteBookData")
                addHeader("auth", getAuthToken())
                this@request.body(this.toString()).execute(response)
            }
        }
    }

    /**
     * Asks for the page list of one notebook; the tag, when given, is set on the request before
     * sending.
     */
    fun getPageInfoList(notebookGuid: String, callback: Callback, tag: String?) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run {
            tag?.run {
                tag(this)
            }
            url(getBaseUrl() + "/third/pen/getPageInfoList")
            addHeader("auth", getAuthToken())
            body(JSONObject().apply {
                put("notebookGuid", notebookGuid)
            }.toString()).execute(callback)
        }
    }

    /**
     * Fetches the user's pens and pen notebooks, declaring which covers and pen types this client
     * supports.
     */
    fun getPenListAndNotebookList(callback: Callback) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run request@{
            JSONObject().run {
                JSONArray().apply {
                    // Cover keys come from CoverManager; because forEach returns Unit, the elvis
                    // fallback to every NotebookType id runs only when that key list is empty.
                    CoverManager.getCoverKeys().takeIf { it.isNotEmpty() }?.forEach { key ->
                        put(key)
                    } ?: kotlin.run {
                        NotebookType.values().forEach { type ->
                            put(type.id)
                        }
                    }
                    info { "getPenListAndPenNotebookList supportCoversParam=$this" }
                }.run {
                    JSONArray().apply {
                        RalveRixCodeType.values().forEach { type ->
                            put(type.typeCode)
                        }
                        // JSONArray has no put(String, Object), so both puts here resolve to the
                        // outer JSONObject, giving a body like
                        // {"supportCovers":[...],"penTypes":[...]}.
                        put("supportCovers", this@run)
                        put("penTypes", this)
                    }
                }
                url(getBaseUrl() + "/third/pen/getPenListAndPenNotebookListV2")
                addHeader("auth", getAuthToken())
                this@request.body(this.toString()).execute(callback)
            }
        }
    }

    /**
     * Renames a notebook and sets its cover and active flag; CurrentCover is sent as the integer
     * cover field and active as isActive.
     */
    fun updatePenNotebookInfo(
        notebookGuid: String,
        name: String,
        CurrentCover: Int,
        active: Boolean,
        callback: Callback
    ) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run request@{
            JSONObject().run {
                put("notebookGuid", notebookGuid)
                put("name", name)
                put("cover", CurrentCover)
                put("isActive", active)
                url(getBaseUrl() + "/third/pen/updatePenNotebookInfo/v2")
                addHeader("auth", getAuthToken())
                this@request.body(this.toString()).execute(callback)
            }
        }
    }

    /**
     * Updates a pen's name and version; a null penInfo is left out of the body by org.json's put.
     */
    fun updatePenInfo(penId: String, name: String, version: String, penInfo: String?, callback: Callback) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run request@{
            JSONObject().run {
                put("penId", penId)
                put("name", name)
                put("version", version)
                put("penInfo", penInfo)
                url(getBaseUrl() + "/third/pen/updatePenInfo")
                addHeader("auth", getAuthToken())
                this@request.body(this.toString()).execute(callback)
            }
        }
    }

    /**
     * Unbinds a pen by id; the body carries only penId.
     */
    fun unbindPen(penId: String, callback: Callback) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run {
            url(getBaseUrl() + "/third/pen/unbindPen")
            addHeader("auth", getAuthToken())
            body(JSONObject().apply {
                put("penId", penId)
            }.toString()).execute(callback)
        }
    }

    /**
     * A JSONException from building the body propagates to the caller instead of reaching
     * callback.
     */
    @Throws(JSONException::class)
    fun uploadPenNoteBookData(
        notebookGuid: String,
        penId: String,
        dots: JSONArray,
        transform: Boolean,
        callback: Callback
    ) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.apply {
            callback.onFailure(404, "")
        } ?: AppEventBusHolder.getInstance().newRequest().run request@{
            // put returns the same JSONObject, so run yields the filled object and the apply below
            // works on it.
            JSONObject().run {
                put("notebookGuid", notebookGuid)
                put("penId", penId)
                put("dots", dots)
                // The body always carries a fixed view size of 176 by 250 alongside the dots.
                put("viewSizeWidth", 176)
                put("viewSizeHeight", 250)
            }.apply {
                // transform picks the endpoint: true uses uploadNotebookDataAndTransform, false
                // uses uploadPenNoteBookData; the body is the same for both.
                url(getBaseUrl() + "/third/pen/" + (if (transform) "uploadNotebookDataAndTransform" else "uploadPenNoteBookData"))
                addHeader("auth", getAuthToken())
                this@request.body(this.toString()).execute(callback)
            }
        }
    }
}
