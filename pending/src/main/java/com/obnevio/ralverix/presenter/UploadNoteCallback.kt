/*
 * Turns the note-upload HTTP response into presenter calls: failures and rejected replies show an
 * error, and an accepted reply starts recognition polling. Responses are logged at debug level
 * when that level is enabled.
 */
package com.obnevio.ralverix.presenter

import android.util.Log
import app.net.callback.ResponseHandler
import logging3.Timber as Logger
import org.json.JSONException
import org.json.JSONObject

class UploadNoteCallback(private val presenter: RalveRixNotePresenter) : ResponseHandler() {

    override fun onFailure(statusCode: Int, error: String?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "uploadNoteDataHttpResponse error statusCode=$statusCode and error=$error")
        }
        presenter.showError(null)
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "uploadNoteDataHttpResponse success response=$response")
        }
        // Only a 200 status with a non-empty body is parsed; anything else shows an error with no
        // message.
        if (statusCode == 200 && response != null && response.isNotEmpty()) {
            try {
                val jsonRoot = JSONObject(response)
                val resultCode = jsonRoot.optJSONObject("commonResponse")?.optInt("code")
                // A missing commonResponse gives null, which counts as failure; a missing code
                // reads as 0 via optInt and counts as success.
                if (resultCode != 0) {
                    val errorMessage = jsonRoot.optJSONObject("commonResponse")?.optString("msg")
                    presenter.showError(errorMessage)
                } else {
                    presenter.pollRecognition()
                }
            } catch (e2: JSONException) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "transformStateHttpResponse e=$e2")
                }
                presenter.showError(null)
            }

        } else {
            presenter.showError(null)
        }
    }
}
