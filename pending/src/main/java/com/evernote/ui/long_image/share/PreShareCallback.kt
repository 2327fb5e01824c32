package com.evernote.ui.long_image.share

import android.widget.Toast
import callback.Callback
import com.evernote.share.model.PreShareBean
import com.evernote.util.ToastUtils
import com.google.gson.Gson

class PreShareCallback : Callback() {
    override fun onFailure(code: Int, error: String) {
        PreShareManager.isPreSharing = false
        ToastUtils.makeTextToast(error, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(code: Int, response: String) {
        PreShareManager.isPreSharing = false
        PreShareManager.preShareBean = Gson().fromJson(response, PreShareBean::class.java)
        PreShareManager.listeners().forEach {
            it.onPreShareReady()
        }
    }
}
