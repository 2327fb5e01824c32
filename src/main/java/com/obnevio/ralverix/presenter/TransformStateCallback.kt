/*
 * Handles the response to a state-transform request and sends every outcome to the presenter. A
 * failure, a non-200 status, an empty body or JSON that will not parse each end in handleSaveError
 * with no message. A body whose commonResponse.code is 0 is passed whole to
 * onTransformStateResponse.
 */
package com.obnevio.ralverix.presenter

import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback
import org.json.JSONException
import org.json.JSONObject

class TransformStateCallback(private val presenter: RalveRixNotePresenter) : Callback() {
    override fun onFailure(statusCode: Int, error: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "transformStateHttpResponse error statusCode=$statusCode and error=$error")
        }
        presenter.handleSaveError()
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "transformStateHttpResponse success response=$response")
        }
        if (statusCode == 200 && !response.isNullOrEmpty()) {
            try {
                val json = JSONObject(response)
                // getJSONObject throws JSONException when commonResponse is missing, which leads
                // to the catch block. optInt returns 0 when code is absent, so such a reply counts
                // as success.
                val codeResp = json.getJSONObject("commonResponse").optInt("code")
                if (codeResp == 0) {
                    presenter.onTransformStateResponse(response)
                } else {
                    val errmsg = json.optJSONObject("commonResponse").optString("msg")
                    presenter.handleSaveError(errmsg)
                }
            } catch (e: JSONException) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "transformStateHttpResponse e=$e")
                }
                presenter.handleSaveError()
            }
            // Returning here stops a handled 200 reply from also reaching the final
            // handleSaveError call.
            return
        }
        presenter.handleSaveError()
    }
}
