/*
 * Parses a JSON third-party app info response and posts each Weibo or WeChat entry to its matching
 * LiveData on the view model.
 */
package com.obnevio.clipper

import com.google.gson.Gson
import com.obnevio.clipper.bean.ThirdAppInfoResponse
import app.net.callback.ResponseHandler as Callback

/**
 * Used to populate third party information on the [ClipperViewModel]
 */
class ThirdAppInfoCallback(private val viewModel: ClipperViewModel): Callback() {
    override fun onSuccess(code: Int, data: String?) {
        if (data != null) {
            // runCatching swallows parse errors, so malformed JSON leaves both LiveData values
            // unchanged.
            runCatching {
                (Gson().fromJson(data, ThirdAppInfoResponse::class.java))?.let { response ->
                    response.data?.forEach {
                        if (it.isWeibo()) {
                            // postValue allows posting from a background thread, and a later
                            // matching entry replaces the value posted by an earlier one.
                            viewModel.weiboInfoLiveData.postValue(it)
                        }
                        if (it.isWeixin()) {
                            viewModel.wechatInfoLiveData.postValue(it)
                        }
                    }
                }
            }
        }
    }

    override fun onFailure(code: Int, response: String?) {
    }
}
