package com.obnevio.discoveryinxiang

import co.d_2
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse

internal class FollowListCallback(private val activity: EverHubFollowActivity) : d_2() {
    override fun onSuccess(
        code: Int,
        message: String?
    ) {
        // Loading is cleared first so that every result, success or error, ends it.
        EverHubFollowActivity.setLoading(activity, false)
        // A non-200 code or an empty body shows the same error state as a network failure.
        if (code == 200 && !message.isNullOrEmpty()) {
            val response = Gson().fromJson(message, EverHubFollowListResponse::class.java)
            EverHubFollowActivity.handleFollowerResponse(activity, response)
        } else {
            EverHubFollowActivity.showErrorState(activity)
        }
    }
    override fun onFailure(code: Int, message: String?) {
        EverHubFollowActivity.setLoading(activity, false)
        EverHubFollowActivity.showErrorState(activity)
    }
}
