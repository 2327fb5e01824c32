/*
 * Handles the response of a save-watermark request. Failures toast the server message. Success
 * reads the boolean content field of the JSON body and publishes the saved text to the view model
 * only when that field is true; a missing field counts as false and shows a save-failed toast.
 */
package com.evernote.ui.long_image.watermark

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.R
import app.net.callback.ResponseHandler as Callback
import org.json.JSONObject

class SaveWatermarkCallback(
    private val viewModel: EditWaterMarkViewModel,
    private val watermarkText: String?
) : Callback() {

    override fun onFailure(code: Int, message: String?) {
        ToastUtils.makeText(message, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(code: Int, message: String?) {
        val result = JSONObject(message.orEmpty()).optBoolean("content", false)
        if (result) {
            viewModel.text.value = watermarkText
        } else {
            ToastUtils.makeText(R.string.preview_long_image_failed_to_save_watermark, Toast.LENGTH_SHORT)
                .show()
        }
    }
}
