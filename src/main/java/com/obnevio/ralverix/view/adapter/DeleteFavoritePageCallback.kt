/*
 * Handles the server answer to a favorite-page delete. A parsed response with common code 0
 * removes the page from the favorite database and passes the result to
 * DeleteFavoritePageResultLambda. Every other outcome ends in logError, which logs and closes the
 * progress dialog opened by the confirm step.
 */
package com.obnevio.ralverix.view.adapter

import android.widget.Toast
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.util.ProgressDialogHelper
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

class DeleteFavoritePageCallback(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val position: Int
) : Callback() {
    private fun logError(throwable: Throwable?) {
        // The throwable is null when the server replied with a non-zero code.
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, throwable, "RALVERIX deleteFavoritePage ERROR·")
        }
        ProgressDialogHelper.dismissProgressDialog()
    }

    override fun onFailure(code: Int, errorInfo: String?) {
        // Only code 404, which the confirm step also sends when offline, shows the network-error
        // toast; other codes are only logged.
        if (code == 404) {
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show()
        }
        logError(Exception(errorInfo))
    }

    override fun onSuccess(code: Int, result: String) {
        try {
            val bean = Gson().fromJson(result, CommonResponseBean::class.java)
            if (bean.commonResponse.code == 0) {
                // On this path the dialog stays open; DeleteFavoritePageResultLambda dismisses it
                // after the database deletion reports back.
                FavoriteDatabase.deletePage(
                    page.favoriteGuid,
                    page.pageGuid
                )
                    .subscribe(
                        DeleteFavoritePageResultLambda(
                            adapter,
                            position,
                            page
                        )
                    )
            } else {
                logError(null)
            }
        } catch (t: Throwable) {
            logError(t)
        }
    }
}
