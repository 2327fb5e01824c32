/*
 * Keeps the local favorites table in step with the server's favorite list. fetchFavoriteList
 * checks connectivity, then sends an authenticated request whose FavoriteListCallback parses the
 * JSON reply. A result code of zero hands the list to saveFavoriteList, which upserts each entry
 * by guid inside one transaction, deletes local favorites the server no longer returns, and then
 * reports the list through onResult. Being offline, an HTTP failure, a nonzero code or an
 * exception while parsing or saving all end in onFailed instead.
 */
package com.obnevio.ralverix.request

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteInfoResponse
import com.obnevio.ralverix.database.FavoriteDatabase
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder

object FavoriteRepository {
    /**
     * Upserts the given favorites into ralverix_favorites and reports them; a null or empty list
     * touches no rows, deletes nothing and reports an empty list.
     */
    private fun saveFavoriteList(
        list: ArrayList<FavoriteInfo>?,
        onResult: (ArrayList<FavoriteInfo>) -> Unit
    ) {
        list?.takeIf { it.isNotEmpty() }?.let { favoriteInfos ->
            AccountUtils.defaultAccount().databaseHelper.writableDatabase.apply {
                // All upserts share one transaction, so an exception before
                // setTransactionSuccessful rolls every write back and skips onResult.
                beginTransaction()
                try {
                ContentValues().run {
                    favoriteInfos.forEach { model ->
                        clear()
                        put("name", model.name)
                        put("cover", model.cover)
                        put("updateTime", model.updateTime)
                        // Update first, keyed by guid; a return of 0 means no local row has that
                        // guid yet.
                        val row = update(
                            "ralverix_favorites",
                            this,
                            "guid=? ",
                            arrayOf(model.guid)
                        )

                        // insert new record
                        if (row <= 0) {
                            // guid is added only for the insert, so the update above writes only
                            // name, cover and updateTime.
                            put("guid", model.guid)
                            insertWithOnConflict(
                                "ralverix_favorites", null, this,
                                SQLiteDatabase.CONFLICT_REPLACE
                            )
                        }
                    }

                    // delete favorite
                    FavoriteDatabase.getFavoriteList()
                        .subscribe {
                            // Collects local favorites whose guid is absent from the server list;
                            // for example, local A, B, C against server A, C leaves only B to
                            // delete.
                            ArrayList<FavoriteInfo>().apply {
                                it.forEach { one ->
                                    one.apply {
                                        if (favoriteInfos.none { it.guid == one.guid }) {
                                            add(one)
                                        }
                                    }
                                }
                            }.forEach {
                                // Each deletion is its own subscription with an empty handler, so
                                // its outcome is not reported to onResult.
                                FavoriteDatabase.deleteFavorite(it.guid)
                                    .subscribe {

                                    }
                            }
                        }

                }
                setTransactionSuccessful()
                } finally {
                    endTransaction()
                }
                // Reports the server list as it was passed in, not a fresh read of the table.
                onResult(favoriteInfos)
            }
        } ?: onResult(ArrayList())

    }

    /**
     * Requests the favorite list; when the device is offline, onFailed runs at once and no request
     * is built.
     */
    fun fetchFavoriteList(
        onResult: (ArrayList<FavoriteInfo>) -> Unit,
        onFailed: () -> Unit
    ) {
        DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.let { onFailed() }
            ?: let {
                FavoriteListCallback(onResult, onFailed).run {
                    // The second connectivity check goes through the callback, so being offline
                    // here also ends in onFailed.
                    DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()).takeIf { it }?.let { onFailure(404, "") }
                        ?: AppEventBusHolder.getInstance().newRequest().apply {
                            url(PenApi.getBaseUrl() + "/third/pen/getFavoriteList")
                            // getAuthToken yields an empty string when offline or when the account
                            // lookup throws.
                            addHeader("auth", PenApi.getAuthToken())
                            execute(this@run)
                        }
                }
            }
    }

    /**
     * Adapts the network callbacks to the two lambdas; the HTTP code and error text are dropped.
     */
    class FavoriteListCallback(
        private val onResult: (ArrayList<FavoriteInfo>) -> Unit,
        private val onFailed: () -> Unit,
    ) : Callback() {
        override fun onFailure(code: Int, error: String) {
            onFailed()
        }

        override fun onSuccess(code: Int, response: String) {
            // runCatching also wraps saveFavoriteList, so a database exception during the save
            // calls onFailed.
            runCatching {
                Gson().fromJson(response, FavoriteInfoResponse::class.java).run {
                    // Only code 0 counts as success; a missing commonResponse throws and ends in
                    // the onFailure handler below.
                    if (this.commonResponse.code == 0) {
                        saveFavoriteList(this.favoriteInfos, onResult)
                    } else {
                        onFailed()
                    }
                }
            }.onFailure {
                onFailed()
            }
        }
    }
}
