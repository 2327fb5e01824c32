/*
 * Handles the own-words check result. A 200 response with a body is passed on for saving; a
 * failure shows a retry toast and logs the message. The loading dialog is dismissed in both paths.
 */
package com.obnevio.discoveryinxiang

import app.net.callback.ResponseHandler
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper

internal class OwnWordsCheckCallback(private val activity: EverHubOwnWordsEditActivity) : ResponseHandler() {
    override fun onSuccess(
        code: Int,
        message: String?
    ) {
        if (code == 200 && !message.isNullOrEmpty()) {
            EverHubOwnWordsEditActivity.handleSaveResponse(activity, message)
        }
        ShareImageHelper.dismissLoadingDialog()
    }
    override fun onFailure(code: Int, message: String?) {
        ToastUtils.show(R.string.net_error_retry_later)
        with(ShareImageHelper) { "checkOwnWords onFailure $message".logShareInfo() }
        ShareImageHelper.dismissLoadingDialog()
    }
}
