/*
 * Handles the response to a note-data upload and moves the presenter's save flow forward. A 200
 * reply with code 0 either completes the save at once when it carries a noteGuid, or stores its
 * taskId on the presenter and schedules a transform poll. A nonzero code, a failure, a non-200
 * status, an empty body or a parse error ends in handleSaveError.
 */
package com.obnevio.ralverix.presenter

import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback
import org.json.JSONException
import org.json.JSONObject

class UploadNoteDataCallback(private val presenter: RalveRixNotePresenter) : Callback() {
    override fun onFailure(statusCode: Int, error: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "uploadNoteDataHttpResponse error statusCode=$statusCode and error=$error")
        }
        presenter.handleSaveError()
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "uploadNoteDataHttpResponse success response=$response")
        }
        if (statusCode == 200 && !response.isNullOrEmpty()) {
            try {
                val json = JSONObject(response)
                // When commonResponse is missing this yields null, so the check below fails and
                // the error branch runs with a null message.
                val codeResp = json.optJSONObject("commonResponse")?.optInt("code")
                if (codeResp == 0) {
                    val noteGuid = json.optString("noteGuid", "")
                    // taskId is stored before branching so that scheduleTransformPoll can read it.
                    // If noteGuid is empty and taskId is empty or equals noTaskId, neither the
                    // success handler nor the error handler is called.
                    presenter.taskId = json.optString("taskId")
                    if (noteGuid.isNotEmpty()) {
                        presenter.onSaveSuccess()
                    } else if (presenter.taskId.isNotEmpty() && presenter.taskId != presenter.noTaskId) {
                        presenter.scheduleTransformPoll()
                    }
                } else {
                    val errmsg = json.optJSONObject("commonResponse")?.optString("msg")
                    presenter.handleSaveError(errmsg)
                }
            } catch (e: JSONException) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "transformStateHttpResponse e=$e")
                }
                presenter.handleSaveError()
            }
            return
        }
        presenter.handleSaveError()
    }
}
