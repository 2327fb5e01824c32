/*
 * A network response handler whose success and failure callbacks both do nothing, so the result is
 * ignored.
 */
package com.evernote.ui.long_image

import app.net.callback.ResponseHandler as Callback

class NoOpRequestCallback : Callback() {
    override fun onFailure(code: Int, message: String?) {
    }

    override fun onSuccess(code: Int, message: String?) {
    }
}
