/*
 * Routes the result of a Retrofit word-save call back to the sync service: a 401 "Unauthorized" or
 * a transport failure counts as a failed save, any other non-2xx status is an error with an
 * optional toast, and success passes the saved words on.
 */
package com.obnevio.vocabulary.service

import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody

class VocabularySaveCallback internal constructor(
    private val syncService: VocabularySyncService,
    private val words: List<*>
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            // Both the status code and the exact reason phrase must match, so a 401 with any other
            // message goes to the error branch instead.
            if (response.code() == 401 && StringUtils.isEqual(response.message(), "Unauthorized")) {
                syncService.onSaveFailed()
            } else {
                syncService.onSaveError()
                if (syncService.shouldShowErrorToast()) {
                    ToastUtils.show(R.string.library_network_error_tips)
                }
            }
        } else {
            // The body goes on exactly as Retrofit returns it, and Retrofit may return null here.
            syncService.onWordsSaved(words, response.body())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - VocabularySyncService saveWords e = ${t.message}")
        }
        syncService.onSaveFailed()
    }
}
