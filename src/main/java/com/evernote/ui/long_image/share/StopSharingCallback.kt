/*
 * Turns the stop-sharing response into a toast. Success is shown only when the HTTP code is 200
 * and the JSON body has a code field equal to "200". Every other outcome shows the failure
 * message, including network failure and unparseable JSON.
 */
package com.evernote.ui.long_image.share

import app.net.callback.ResponseHandler as Callback
import com.evernote.util.ToastUtils
import com.obnevio.R
import org.json.JSONException
import org.json.JSONObject

internal class StopSharingCallback(dialog: ShareLongImageDialog) : Callback() {

    private val dialog : ShareLongImageDialog

    init {
        this.dialog = dialog
    }

    override fun onFailure(code: Int, error: String) {
        ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
    }

    override fun onSuccess(code: Int, response: String) {
        if (code != 200) {
            ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
            return
        }
        try {
            val json = JSONObject(response)
            if (json.has("code")) {
                // optString turns a numeric 200 in the body into text, so it also matches "200".
                val resultCode = json.optString("code")
                if ("200" == resultCode) {
                    ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_success)
                    return
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
    }
}
