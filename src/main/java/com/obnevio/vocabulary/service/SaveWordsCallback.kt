/*
 * Routes the outcome of a save-words request back to the sync service, together with the word list
 * the callback was built with. Success goes to onWordsSaved, a 401 "Unauthorized" or a transport
 * failure goes to onSaveFailed, and any other HTTP error goes to onSaveError plus an optional
 * toast.
 */
package com.obnevio.vocabulary.service

import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.vocabulary.bean.ServerVocabularyPro
import logging3.Timber as Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveWordsCallback internal constructor(
    private val syncService: VocabularySyncService,
    private val words: List<ServerVocabularyPro>
) : Callback<ResponseBody> {

    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        when {
            response.isSuccessful -> syncService.onWordsSaved(
                words,
                response.body()
            )
            // Both the code and the exact reason phrase must match; a 401 with any other message
            // falls to the else branch instead.
            response.code() == 401 && StringUtils2.isEqual(
                response.message(),
                "Unauthorized"
            ) -> syncService.onSaveFailed()
            else -> {
                syncService.onSaveError()
                if (syncService.shouldShowErrorToast()) {
                    ToastUtils.show(R.string.library_network_error_tips)
                }
            }
        }
    }

    override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable
    ) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - " + "VocabularySyncService saveWords e = $t")
        }
        syncService.onSaveFailed()
    }
}
