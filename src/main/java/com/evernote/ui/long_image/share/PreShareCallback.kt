/*
 * Receives the pre-share HTTP result and writes it into PreShareManager's shared state. Both
 * outcomes clear the in-progress flag.
 */
package com.evernote.ui.long_image.share

import android.widget.Toast
import app.net.callback.ResponseHandler as Callback
import com.evernote.share.model.PreShareBean
import com.evernote.util.ToastUtils
import com.google.gson.Gson

class PreShareCallback : Callback() {
    override fun onFailure(code: Int, error: String) {
        PreShareManager.isPreSharing = false
        PreShareManager.generateFailed = true
        ToastUtils.makeText(error, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(code: Int, response: String) {
        PreShareManager.isPreSharing = false
        PreShareManager.preShareBean = Gson().fromJson(response, PreShareBean::class.java)
        // Listeners run after the bean is stored, so isPreShareReady() already reflects it. A
        // malformed body throws from fromJson before any listener is called.
        PreShareManager.listeners().forEach {
            it.onPreShareReady()
        }
    }
}
