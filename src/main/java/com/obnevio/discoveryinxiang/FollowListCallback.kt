/*
 * Handles the follow list result. Loading is cleared first on every outcome; then either a parsed
 * response goes to the activity or the error state is shown.
 */
package com.obnevio.discoveryinxiang

import app.net.callback.ResponseHandler
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse

internal class FollowListCallback(private val activity: EverHubFollowActivity) : ResponseHandler() {
    override fun onSuccess(
        code: Int,
        message: String?
    ) {
        activity.setLoading(false)
        // Only a 200 code with a non-empty body is parsed; any other success still shows the error
        // state.
        if (code == 200 && !message.isNullOrEmpty()) {
            val response = Gson().fromJson(message, EverHubFollowListResponse::class.java)
            activity.handleFollowerResponse(response)
        } else {
            activity.showErrorState()
        }
    }
    override fun onFailure(code: Int, message: String?) {
        activity.setLoading(false)
        activity.showErrorState()
    }
}
