/*
 * Reads the init data response and tells RalveRixConnectPresenter whether any pens or notebooks
 * are bound, by passing a single flag to setBound.
 */
package com.obnevio.ralverix.connect

import android.util.Log
import app.net.callback.ResponseHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback for init data request.
 */
class InitDataCallback : ResponseHandler() {
    /**
     * A failed request does nothing, so the bound state stays as it was.
     */
    override fun onFailure(statusCode: Int, error: String?) {
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        val tag = RalveRixConnectPresenter.loggerTag
        if (Log.isLoggable(tag, Log.INFO))
            Log.i(tag, "ralverix, init data get:$response")

        var bt: JSONArray? = null
        var pt: JSONArray? = null
        try {
            val res = JSONObject(response)
            bt = res.optJSONArray("penInfos")
            pt = res.optJSONArray("notebookInfos")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The flag is true when either array is present and non-empty; a parse failure leaves both
        // null, so bound becomes false.
        RalveRixConnectPresenter.setBound(bt != null && bt.length() > 0 || pt != null && pt.length() > 0)
    }
}
