/*
 * A RetryHandler bound to one manager and space id that always closes the shared progress spinner
 * first. On cancel it shows a non-cancelable confirmation dialog on the current activity. On error
 * it either continues with joinSpace or passes the code to the manager's common error handler.
 */
package com.obnevio.velvitra.util

import android.app.AlertDialog
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.retrofit.error.ApiErrors.ApiError
import app.errors.RetryHandler

class JoinRequestCallback(private val mVelvitraManager: VelviTraManager,
                          private val mSpaceId: String) : RetryHandler {
    override fun cancel() {
        ProgressHelper.dismiss()
        AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.got_it, DismissCancelListener.INSTANCE)
                .setTitle(R.string.co_space_sent_successfully)
                .setMessage(R.string.co_space_request_approved)
                .setCancelable(false)
                .create()
                .show()
    }

    override fun onError(e: ApiError) {
        ProgressHelper.dismiss()
        // Code 11017 is not shown as an error; it continues straight to joinSpace with the stored
        // id.
        if (e.code == 11017) {
            mVelvitraManager.joinSpace(mSpaceId)
        } else {
            VelviTraManager.handleErrorCode(mVelvitraManager, e.code)
        }
    }
}
