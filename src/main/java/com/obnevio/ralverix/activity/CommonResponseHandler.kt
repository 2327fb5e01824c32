/*
 * Handles a network response: failure and success both dismiss dialog 6464, and a success whose
 * JSON carries a commonResponse with code 0 applies the stored value through updatePageRotation.
 */
package com.obnevio.ralverix.activity

import app.net.callback.ResponseHandler as Callback
import org.json.JSONException
import org.json.JSONObject

class CommonResponseHandler internal constructor(
private val activity: RalveRixContentRealTimeActivity,
private val value: Int
) : Callback() {

    override fun onFailure(code: Int, error: String?) {
        activity.betterRemoveDialog(6464);
    }

    override fun onSuccess(statusCode: Int, result: String) {
        try {
            activity.betterRemoveDialog(6464);
            val response = JSONObject(result).optJSONObject("commonResponse");
            // optInt returns 0 for an absent code, so a commonResponse without a code also counts
            // as success, while a missing commonResponse gives null and skips the update.
            if (response?.optInt("code") == 0) {
                activity.updatePageRotation(value);
            }
        } catch (e: JSONException) {
            e.printStackTrace();
        }
    }
}
