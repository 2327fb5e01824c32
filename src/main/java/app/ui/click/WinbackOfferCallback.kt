/*
 * Handles the reply to the winback offer request: failures are only logged, while a 200 reply with
 * a body is parsed into a WinbackOfferResponse and handed to WinbackOfferController.
 */
package app.ui.click

import app.net.callback.ResponseHandler as Callback
import com.evernote.ui.winback.WinbackOfferResponse
import com.google.gson.Gson
import logging3.Timber

internal class WinbackOfferCallback : Callback() {
    override fun onFailure(statusCode: Int, err: String?) {
        if (logging3.Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, "WinbackOfferController onFailure : " + err)
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        // Any other status, or a null or empty body, is ignored without logging; parse errors are
        // caught and logged instead of propagating.
        if (statusCode == 200 && !content.isNullOrEmpty()) {
            try {
                val e = Gson().fromJson(content, WinbackOfferResponse::class.java)
                WinbackOfferController.handleResponse(WinbackOfferController, e)
            } catch (throwable: Throwable) {
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, throwable, "WinbackOfferController onFailure : ")
                }
            }
        }
    }
}
