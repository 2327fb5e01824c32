/*
 * Handles the server's reply after a new background image URL is submitted. On code 200 it stores
 * the URL in the user info and closes the activity; otherwise it logs the code and text.
 */
package com.obnevio.mine.activity

import com.obnevio.discoveryinxiang.util.UserInfoManager
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as Logger

class BackgroundUrlCallback(
    private val url: String,
    private val activity: ChooseBackgroundActivity
) : Callback() {

    override fun onSuccess(code: Int, response: String) {
        // Only 200 counts as success. Any other code leaves the stored URL unchanged and keeps the
        // activity open.
        if (code == 200) {
            UserInfoManager.getInstance().backgroundImageUrl = url
            activity.finish()
        } else {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ChooseBackgroundActivity_update bgurl error code->$code response ->$response")
            }
        }
    }

    override fun onFailure(code: Int, error: String) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "ChooseBackgroundActivity_update bgurl error code->$code errorText ->$error")
        }
    }

}
