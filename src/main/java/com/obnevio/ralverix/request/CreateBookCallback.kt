/*
 * Handles the server reply to a create-notebook request. A non-200 status, an `onFailure` call or
 * any exception while applying the result shows a toast and reports failure. A 200 stamps
 * `RalveRixConnectPresenter.lastTime`, rebinds via `NotebookBindingManager` using `params.cover`
 * and `params.guid`, then hands both callbacks to `RalveRixCreateBookExecutor.processNextPending`.
 */
package com.obnevio.ralverix.request

import com.evernote.util.ToastUtils
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.util.NotebookBindingManager
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

class CreateBookCallback(
        private val params: RalveRixCreateBookExecutor.CreateParams,
        private val successCallback: () -> Unit,
        private val failureCallback: (Int) -> Unit
) : Callback() {
    fun showError(msg: String) {
        ToastUtils.show(msg, 1);
        // Every failure path in this class passes 0, so callers cannot tell the causes apart by
        // this argument.
        failureCallback.invoke(0)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        if (statusCode != 200) {
            showError("ERROR statusCode is $statusCode")
            return
        }
        // An exception from any of the three steps, including from `processNextPending` itself,
        // lands in `onFailure` below. That handler shows the exception message, or the status text
        // when the message is null.
        runCatching {
            RalveRixConnectPresenter.lastTime = System.currentTimeMillis()
            NotebookBindingManager.replaceBindNoteBook(params.cover, params.guid)
            RalveRixCreateBookExecutor.processNextPending(successCallback, failureCallback)
        }.onFailure { throwable ->
            showError(throwable?.message ?: "ERROR statusCode is $statusCode")
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, throwable, "RalveRixCreateBookExecutor updateNoteBookByResult onFailure")
            }
        }
    }

    override fun onFailure(statusCode: Int, response: String?) {
        showError(response ?: "ERROR statusCode is $statusCode")
    }
}
