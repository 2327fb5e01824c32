/*
 * Uploads a favorite's zipped meta to the server and acts on the reply code. syncPendingMeta
 * collects every guid flagged need_sync_meta=1 and sends each through uploadFavoriteMeta with
 * empty callbacks. uploadFavoriteMetaInternal reads the meta zip bytes and the stored hash, posts
 * them Base64-encoded as JSON with an auth header, and routes the result. A reply code of 0 clears
 * the flag and re-fetches the meta, and 12022 pulls the server's copy instead. Anything else,
 * including transport errors and unparsable replies, ends in the failure callback.
 */
@file:JvmName("FavoriteMetaUploader")
package com.obnevio.ralverix.request

import android.database.Cursor
import app.net.callback.ResponseHandler as Callback
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.util.FavoriteFileStore
import interceptor.AppEventBusHolder
import android.util.Base64 as Base64Codec
import org.json.JSONObject

fun syncPendingMeta() {
    // The list this lambda returns is what the subscriber below receives.
    RalveRixNotebookDatabase.asyncQuery {
        val guids = arrayListOf<String>()
        val cursor = AccountUtils.defaultAccount().databaseHelper.readableDatabase.rawQuery("SELECT guid FROM ralverix_favorites WHERE need_sync_meta=1", null)
        val readRow: (Cursor) -> Unit = { guids.add(it.getString(0)) }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // a row that fails to read is logged and skipped
                runCatching { readRow(cursor) }.exceptionOrNull()?.let {
                    if (logging3.Timber.isLoggable(5, null)) {
                        logging3.Timber.log(5, null, it, "RALVERIX::loopCursor failure")
                    }
                }
                cursor.moveToNext()
            }
        }
        // The cursor is closed only after the whole walk, so every row that could be read has
        // already been copied into the list.
        cursor.close()
        guids
    }.subscribe({
        // Each guid is uploaded on its own with empty callbacks. The flag is cleared only on reply
        // code 0, so a failed upload leaves its need_sync_meta flag set for a later pass.
        it.forEach { guid ->
            uploadFavoriteMeta(guid, {}, {}, {})
        }
    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
}

/**
 * Starts with an empty page list, which is only used if the server answers 12022 and the call goes
 * to pullLatestMeta.
 */
fun uploadFavoriteMeta(
    favoriteGuid: String,
    successBlock: () -> Unit, pulledLatestDataBlock: () -> Unit, failedBlock: () -> Unit
) {
    uploadFavoriteMetaInternal(favoriteGuid, arrayListOf(), successBlock, pulledLatestDataBlock, failedBlock)
}

/**
 * pages is passed unchanged to pullLatestMeta and is not read anywhere else here.
 */
fun uploadFavoriteMetaInternal(favoriteGuid: String, pages: List<FavoriteMetaPageBean>,
                               successBlock: () -> Unit, pulledLatestDataBlock: () -> Unit, failedBlock: () -> Unit
) {
    val meta = FavoriteFileStore.readMetaZipBytes(favoriteGuid)
    val hash = FavoriteDatabase.queryMetaHash(favoriteGuid)

    val callback = object : Callback() {
        override fun onFailure(statusCode: Int, error: String) {
            failedBlock.invoke()
        }

        override fun onSuccess(statusCode: Int, response: String) {
            try {
                val res = Gson().fromJson(response, CommonResponseBean::class.java)
                when (res.commonResponse.code) {
                    0 -> { // 0表示成功
                        // The flag is cleared before the follow-up fetch. If fetchMeta then fails,
                        // failedBlock runs but the meta is no longer marked for re-upload.
                        FavoriteDatabase.updateNeedSyncMeta(favoriteGuid, false)

                        RalveRixFavoriteGetMetaExecutor.fetchMeta(
                            favoriteGuid,
                            successCallback = { successBlock.invoke() },
                            failureCallback = { failedBlock.invoke() })
                    }
                    // 12022: pull the latest meta from the server instead
                    12022 -> RalveRixFavoriteGetMetaExecutor.pullLatestMeta(
                        favoriteGuid,
                        pages,
                        { pulledLatestDataBlock.invoke() },
                        { failedBlock.invoke() })
                    else -> failedBlock.invoke()
                }
            } catch (e: Exception) {
                // Malformed JSON, or an exception thrown by the database update or by the
                // follow-up calls, also ends here as a failure.
                failedBlock.invoke()
            }
        }
    }

    // Without a stored hash no request is sent. The failure goes through the same callback with a
    // synthetic 404, so it reaches failedBlock like any other failure.
    if (hash.isNullOrEmpty()) {
        callback.onFailure(404, "")
        return
    }

    val bodyJson = JSONObject()
    bodyJson.put("favoriteGuid", favoriteGuid)
    // DEFAULT adds line breaks to the Base64 output, and JSONObject escapes them inside the string
    // value.
    bodyJson.put("meta", Base64Codec.encodeToString(meta, Base64Codec.DEFAULT))
    bodyJson.put("hash", hash)

    val request = AppEventBusHolder.getInstance().newRequest()
    // The base URL stays empty when no account is logged in or serviceUrl throws, which leaves
    // only the path as the URL.
    var baseUrl = ""
    if (AccountUtils.accountManager().isLoggedIn()) {
        try {
            baseUrl = AccountUtils.defaultAccount().accountInfo.serviceUrl()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    request.url("$baseUrl/third/pen/uploadFavoriteMetaData")

    // This uses the same fallback as the base URL: a logged-out account or a throwing authToken
    // sends an empty auth header instead of stopping the request.
    val token = if (!AccountUtils.accountManager().isLoggedIn()) "" else try {
        AccountUtils.defaultAccount().accountInfo.authToken()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    request.addHeader("auth", token)
    request.body(bodyJson.toString())
    request.execute(callback)
}
