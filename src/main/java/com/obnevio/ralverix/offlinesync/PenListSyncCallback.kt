/*
 * Handles the answer to the request for the user's pens and pen notebooks. On success, the JSON is
 * scanned for a pen whose penId equals the last bound address kept in AppPreferences. A match is
 * reported to RalveRixOfflineController and reconnected over BLE without scanning. The same
 * response is then mapped with Gson, and its notebooks are saved to the database when
 * commonResponse.code is 0. Failures, and any exception while handling a success, are only logged.
 */
package com.obnevio.ralverix.offlinesync

import android.util.Log
import com.evernote.AppPreferences
import com.google.gson.Gson
import com.obnevio.ralverix.request.RalveRixQueryNoteBooksExecutor
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as Logger
import org.json.JSONObject

internal class PenListSyncCallback : Callback() {

    override fun onFailure(statusCode: Int, error: String?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            val sb = StringBuilder()
            sb.append("ralveRix offline getPenListAndPenNotebookList onFailure ===> ")
                .append("statusCode ").append(statusCode).append("  error ")
                .append(error)
            Logger.log(Log.INFO, null, null, sb.toString())
        }
    }

    override fun onSuccess(statusCode: Int, response: String?) {
        try {
            if (Logger.isLoggable(Log.INFO, null)) {
                val sb = StringBuilder()
                sb.append("ralveRix offline getPenListAndPenNotebookList ===> ")
                    .append(response)
                Logger.log(Log.INFO, null, null, sb.toString())
            }

            // A null response throws here. Like every other error in this method, it ends in the
            // catch below and is only logged.
            val jsonObject = JSONObject(response!!)
            val penInfos = jsonObject.optJSONArray("penInfos")
            penInfos?.let {
                val lastBindedPen = AppPreferences.getStringValue("RALVERIX_LAST_BINDED", "00:00:00:00:00:2F")
                // The return leaves onSuccess itself, so an empty pen list also skips the notebook
                // save. A missing penInfos array skips everything as well.
                if (penInfos.length() <= 0) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        val sb = StringBuilder()
                        sb.append("ralveRix offline none pen")
                        Logger.log(Log.INFO, null, null, sb.toString())
                    }
                    return
                }
                var penName = ""
                var onPenBinded = false
                for (i in 0 until penInfos.length()) {
                    val penObject = penInfos.get(i) as JSONObject
                    val macs = penObject.optString("penId")
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "ralveRix offline bound mac $macs last connected mac $lastBindedPen"
                        )
                    }
                    // Example: with penIds A and B and last bound B, i=0 gives false; i=1 gives
                    // true, reads that pen's name and breaks. With no match the flag ends false
                    // and no connection is made.
                    onPenBinded = macs == lastBindedPen
                    if (onPenBinded) {
                        penName = (penInfos.get(i) as JSONObject).optString("name")
                        break
                    }
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "needAutoConnect $onPenBinded")
                }
                if (onPenBinded) {
                    RalveRixOfflineController.onPenBinded(lastBindedPen, penName)
                    RalveRixOfflineController.getBleService()?.connectWithoutScan(lastBindedPen)
                }
                // Runs whether or not a pen matched.
                Gson().fromJson(
                    response,
                    RalveRixQueryNoteBooksExecutor.PenListAndPenNotebookList::class.java
                ).apply {
                    if (commonResponse.code == 0) {
                        RalveRixQueryNoteBooksExecutor.saveNoteBooksToDb(notebookInfos, this.penInfos, null)
                    }
                }
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "onFailure $throwable")
            }
        }

    }
}
