/*
 * Handles the server reply to one page's dot upload and then moves the shared upload chain
 * forward. onSuccess parses the reply on an RxJava IO thread. It compares each returned page's
 * local update time with the server's, settles the page's pending patch dots, and releases the
 * sync key named by removeTag. onFailure flags an error and releases the key. Both paths end by
 * calling uploadDotsAt with index + 1 over the same results list, so each instance handles one
 * position of that list and hands off to the next.
 */
package com.obnevio.ralverix.sync

import logging3.Timber as AppLogger
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookPageDao
import app.net.callback.ResponseHandler as Callback
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import org.json.JSONArray
import org.json.JSONObject

class PenNoteBookUploader internal constructor(
    private val notebookGuid: String,
    private val pageIdPair: Pair<Int, String?>,
    private val syncManager: RalveRixSyncManager,
    private val results: ArrayList<Pair<String, Pair<Int, String?>>>,
    private val index: Int,
    private val callback: SyncListener?,
    private val removeTag: String,
    ) : Callback() {

    override fun onSuccess(code: Int, response: String?) {
        val notebookGuid = notebookGuid
        val pageIdPair = pageIdPair
        val result = results
        val index = index
        val callback = callback
        // The work runs inside Single.create on Schedulers.io(), so the database and file calls
        // below run on an IO thread rather than on the thread that delivered the response.
        Single.create(
            SingleOnSubscribe<Boolean> {
                // An unparsable or null response becomes an empty object, so commonResponse and
                // code are null and the else branch logs a code error.
                val jsonObject = try {
                    JSONObject(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                    JSONObject()
                }
                val commonResponse = jsonObject.optJSONObject("commonResponse")
                val code = commonResponse?.optInt("code")
                if (code == 0) {
                    try {
                        AppLogger.i { "uploadPenNoteBookData 上传完成 $notebookGuid $pageIdPair" }
                        var jsonArray: JSONArray = jsonObject.optJSONArray("pageInfo")
                        val updateTimeStr: String = jsonObject.optString("updateTime")
                        // A missing or non-numeric updateTime makes toLong throw; the catch below
                        // logs it, releases the key and skips every remaining page.
                        val lastUpdateTime = updateTimeStr.toLong()
                        val length = jsonArray.length()
                        for (i2 in 0 until length) {
                            val objectItem = jsonArray.getJSONObject(i2)
                            val pageNumber = (objectItem.optString("pageNumber")).toInt()
                            val pageGuid = objectItem.optString("pageGuid", null)
                            val serverLastUpdateTime = objectItem.optLong("updateTime", 0)
                            // A page counts as EverBoard when its guid is set and differs from its
                            // number as text: number 5 with guid "5" is not, number 5 with guid
                            // "a1" is.
                            val isEverBoard = !pageGuid.isNullOrEmpty() && pageNumber.toString() != pageGuid

                            var localUpdateTime: Long? = null
                            if (isEverBoard) {
                                localUpdateTime = NotebookPageDao.queryLatestTimePair(notebookGuid, pageGuid!!)?.first
                            } else {
                                localUpdateTime = RalveRixNotebookDatabase.queryPageLatestTimestamp(notebookGuid, pageNumber, pageGuid)
                            }

                            AppLogger.i { "uploadPenNoteBookData 上传完成 localUpdateTime:$localUpdateTime serverLastUpdateTime:$serverLastUpdateTime" }
                            // Equal times mean the server reply matches the local record, so the
                            // server's new updateTime is stored as the page's latest time (and as
                            // the EverBoard execute time) and the patch dots are synced; the key
                            // is released once syncPatchDots calls back.
                            if (localUpdateTime == serverLastUpdateTime) {
                                RalveRixNotebookDatabase.updateOrInsertPageLatestTime(notebookGuid, pageNumber, pageGuid, lastUpdateTime)
                                if (isEverBoard) {
                                    NotebookPageDao.setLatestExecuteDotUpdateTime(notebookGuid, pageGuid!!, lastUpdateTime, true)
                                }
                                DotFileManager.syncPatchDots(notebookGuid, pageNumber, pageGuid) {
                                    logAndRemoveTag("onFinish")
                                }
                            } else {
                                // When the times differ and a positive local time exists, the
                                // temporary patch file is deleted and the key released at once;
                                // with no local time, or zero or less, the patch dots are synced
                                // as in the matching case.
                                if (localUpdateTime != null && localUpdateTime > 0) {
                                    DotFileManager.deletePatchTempFile(notebookGuid, pageNumber, pageGuid)
                                    logAndRemoveTag("onFinish")
                                } else {
                                    DotFileManager.syncPatchDots(notebookGuid, pageNumber, pageGuid) {
                                        logAndRemoveTag("onFinish")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        logAndRemoveTag(e.toString())
                        e.printStackTrace()
                    }
                } else {
                    logAndRemoveTag("on code error $response")
                }
                // Runs after the page loop whatever the code or any caught error, so a bad reply
                // never stops the chain.
                syncManager.uploadDotsAt(result, index + 1, callback)
            }
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe()
    }

    override fun onFailure(code: Int, message: String?) {
        // Marks the sync run as having an error, then releases this page's key and continues with
        // the next index just as onSuccess does.
        RalveRixSyncManager.setHasError(true)
        logAndRemoveTag("onFailure $message")
        syncManager.uploadDotsAt(results, index + 1, callback)
    }

    /**
     * On success this can run once per returned page, each time with the same tag.
     */
    private fun logAndRemoveTag(msg:String){
        AppLogger.i { "uploadPenNoteBookData removeTag $removeTag  ==== $msg" }
        syncManager.releaseKey(removeTag)
    }

}
