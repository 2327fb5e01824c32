/*
 * Sends a note-summary request to the account's service endpoint and decides whether a given
 * source type may be summarized. requestSummary builds a JSON body from the note guid, shard id
 * and share key, adds the account auth token as a header, and runs the request with a
 * SummaryListener. That listener turns the raw HTTP result into one SummaryCallback call, success
 * or failure. isSummarySupported reads a JSON array of allowed types from ConfigManager, with a
 * built-in default, and checks whether the given type is in it.
 */
package app.summary

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AccountUtils
import app.config2.ConfigManager
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import org.json.JSONArray
import org.json.JSONObject

object NoteSummary {

    /**
     * 请求便签总结
     * @param shardId shardId
     * @param noteGuid 便签guid
     * @param shareKeyOrGlobalId shareKey
     * @param callback 回调
     */
    fun requestSummary(
        noteGuid: String,
        shardId: String?,
        shareKeyOrGlobalId: String?,
        callback: SummaryCallback
    ) {
        // An empty guid fails at once through the callback, before any account lookup or network
        // call.
        if (TextUtils.isEmpty(noteGuid)) {
            callback.onFailure()
            return
        }

        val account = AccountUtils.accountManager().account
        val accountInfo = account.getAccountInfo()
        val listener = SummaryListener(callback)
        val url = accountInfo.getServiceUrl() + "/third/ast/client/summary/generateSummary"

        val json = JSONObject()
        json.put("noteGuid", noteGuid)
        // With the Android org.json JSONObject, putting a null value removes the key, so a null
        // shardId or share key is left out of the body rather than sent as null.
        json.put("shardId", shardId)
        json.put("shareKeyOrGlobalId", shareKeyOrGlobalId)

        val request = AppEventBusHolder.getInstance().newRequest()
        request.tag(this)
        request.addHeader("auth", account.getAuthToken())
        request.url(url)
        request.json(true)
        request.body(json.toString())
        request.execute(listener)
    }

    /**
     * Adapts the network callback to SummaryCallback so that each response path ends in exactly
     * one callback call.
     */
    private class SummaryListener(private val callback: SummaryCallback) : Callback() {
        override fun onFailure(i: Int, s: String?) {
            callback.onFailure()
            Log.e("c", "generateSummary onFailure $i,$s")
        }

        override fun onSuccess(i: Int, s: String?) {
            Log.e("c", "generateSummary onSuccess $i,$s")
            // The transport result must be status 200 with a non-empty body before the JSON is
            // looked at.
            if (TextUtils.isEmpty(s) || i != 200) {
                callback.onFailure()
                return
            }
            try {
                val json = JSONObject(s)
                val commonResponse = json.optJSONObject("commonResponse")
                // Success needs both a nested commonResponse.code of 200 and a non-empty
                // summaryInfo, as in {"commonResponse":{"code":200},"summaryInfo":"text"}. A
                // missing commonResponse, a code of 500 or an empty summaryInfo falls through to
                // the failure below.
                if (commonResponse != null && commonResponse.optInt("code") == 200) {
                    val summaryInfo = json.optString("summaryInfo")
                    if (!TextUtils.isEmpty(summaryInfo)) {
                        callback.onSuccess(summaryInfo)
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached by every non-success path, including a parse exception caught above.
            callback.onFailure()
        }
    }

    /**
     * 指定的单个类型或者标签是否支持便签总结功能
     */
    fun isSummarySupported(type: String?): Boolean {
        if (TextUtils.isEmpty(type)) {
            return false
        }
        try {
            // The config value wins when present, otherwise the default array of three types is
            // parsed.
            val noteSummaryListJson = ConfigManager.getInstance()
                    .getValue("note_summary_source_support_list", "[\"web.clip7\", \"web.clip\",\"widget.clip\"]")

            val typeList: MutableList<String> = ArrayList()
            val ja = JSONArray(noteSummaryListJson)
            if (ja.length() > 0) {
                for (i in 0 until ja.length()) {
                    typeList.add(ja.getString(i))
                }
            }
            // An empty configured array disables the feature for all types.
            if (typeList.isEmpty()) {
                return false
            }
            // Exact, case-sensitive match: "web.clip" is in the default list, but "Web.clip" or
            // "web.clip2" are not.
            return typeList.contains(type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
