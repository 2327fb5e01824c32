/*
 * Saves a pen-written page (bitmap plus optional areas) as a note through a server and follows the
 * server-side transform of that page. start() either uploads directly through fetchUpdateTime,
 * saveToNote and uploadNoteData, or, when a taskId is set, polls the transform state.
 * TransformStateCallback and UploadNoteDataCallback are handed this presenter, and
 * onTransformStateResponse and onSaveSuccess are its internal entry points for results. The page
 * timestamp is read once from FavoriteDatabase or RalveRixNotebookDatabase, cached in updateTime
 * and reused by every later request. loopCount and loopStartTime are shared by all polling rounds
 * and never reset.
 */
package com.obnevio.ralverix.presenter

import android.graphics.Bitmap
import android.os.Looper
import android.util.Log
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.client.SyncService
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.ralverix.bean.UploadFavoritePageDataRequest
import com.obnevio.ralverix.bean.UploadNoteDataRequest
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.util.ProgressDialogHelper
import app.print.ToastUtils2
import io.reactivex.Observable
import interceptor.AppEventBusHolder
import logging3.Timber as Logger
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

@Suppress("SpellCheckingInspection")
class RalveRixNotePresenter(
        private val notebookGuid: String,
        private val pageId: Int,
        private val pageGuid: String?,
        private val bitmap: Bitmap,
        private val areas: List<AreaVO>?,
        private val type: Int
) : AnkoLogger {

    /**
     * Mirrors the integer state field of the transform-state response. A value matching none of
     * the three is ignored by onTransformStateResponse.
     */
    enum class TransformState(val value: Int) {
        NO_TRANSFORM(0),
        ON_TRANSFORMING(1),
        TRANSFORM_FINISH(2)
    }

    /**
     * Counts scheduleTransformPoll calls. onTransformStateResponse uses zero to tell a finish
     * found on the first query from one found while polling.
     */
    private var loopCount = 0
    /**
     * Wall-clock time of the first polling round in ms; 0 means polling has not started yet.
     */
    private var loopStartTime = 0L
    /**
     * Cached page timestamp. 0 means it is not loaded yet, which makes pollTransformState and
     * fetchUpdateTime read it from the database first. The same value goes into the state query,
     * the upload body and the upload tag.
     */
    private var updateTime = 0L

    private val transformStatePath = "/third/pen/getTransformState"
    private val uploadNotePath = "/third/pen/uploadNoteData"

    /**
     * 10 s in ms. After this much polling while the loading dialog shows, the user is told the
     * page is still being recognized and the preview closes.
     */
    private val transformTimeout = 10 * 1000
    /**
     * 60 s in ms. No further poll is scheduled once this much time has passed since loopStartTime.
     */
    private val loopTimeout = 10 * 1000 * 6

    /**
     * Set from outside before start(). Empty or equal to noTaskId means there is no transform task
     * to poll, so start() uploads instead.
     */
    internal var taskId = ""
    internal val noTaskId = "0"

    init {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null,
                    "RalveRixNotePresenter create notebookGuid=$notebookGuid and pageId=$pageId and bitmap=$bitmap God bless no bugs")
        }
    }

    fun start() {
        ProgressDialogHelper.isLoadingShowing()
        if (taskId.isEmpty() || taskId == noTaskId) {
            fetchUpdateTime()
        } else {
            pollTransformState()
        }
    }

    /**
     * Timing example: the first call (loopCount 1) polls at once, and each later call first waits
     * 3 s on the io scheduler. A call at 12 s with the dialog still up shows the toast and closes
     * the preview, yet polling continues until 60 s. A call at or after 60 s only logs, which ends
     * the chain.
     */
    fun scheduleTransformPoll() {
        loopCount += 1
        if (loopStartTime == 0L) {
            loopStartTime = System.currentTimeMillis()
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null,
                    "start Loop this loopTimes=$loopCount and loopStartTime=$loopStartTime")
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - loopStartTime > transformTimeout && ProgressDialogHelper.isLoadingShowing()) {
            ToastUtils2.showToast(R.string.ever_pen_save_to_note_recognized)
            dismissLoading()
            finishPreviewActivity()
        }
        if (currentTime - loopStartTime < loopTimeout) {
            if (loopCount > 1) {
                Observable.timer(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({
                            pollTransformState()
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                pollTransformState()
            }
        } else if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Finish this rotation training, there is no result in 1min")
        }
    }

    /**
     * Loads updateTime before the state query if it is still 0. A database error ends the flow
     * through handleSaveError, which can arrive off the main thread.
     */
    private fun pollTransformState() {
        if (updateTime == 0L) {
            if (isFavoriteType()) {
                FavoriteDatabase.getFavoriteAsync(notebookGuid)
                        .subscribe({
                            updateTime = it.updateTime
                            requestTransformState()
                        }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                RalveRixNotebookDatabase.queryNoteBookPageLatestTimestamp(notebookGuid, pageId, pageGuid)
                        .subscribe({
                            updateTime = it
                            requestTransformState()
                        }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        } else {
            requestTransformState()
        }
    }

    /**
     * The query carries page identity, cached timestamp, taskId and type, and is sent to the
     * account's service URL with its auth token.
     */
    private fun requestTransformState() {
        val updateJSON = JSONObject()
        updateJSON.put("notebookGuid", notebookGuid)
        updateJSON.put("page", pageId)
        updateJSON.put("time", updateTime)
        updateJSON.put("taskId", taskId)
        updateJSON.put("type", type)

        AppEventBusHolder.getInstance().newRequest().apply {
            url(getServiceUrl() + transformStatePath)
            addHeader("auth", getAuthToken())
            body(updateJSON.toString())
            execute(TransformStateCallback(this@RalveRixNotePresenter))
        }
    }

    /**
     * State 0 means no transform exists, so the page is uploaded. State 1 keeps polling. State 2
     * with loopCount 0, found on the very first query from start(), still uploads through
     * saveToNote, while state 2 after polling counts as success. Any other value does nothing, and
     * a malformed response makes JSONObject throw.
     */
    internal fun onTransformStateResponse(response: String) {
        val attrObject = JSONObject(response)
        val state = attrObject.optInt("state")
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "transformStateSuccess state=$state")
        }
        if (state == TransformState.NO_TRANSFORM.value) {
            fetchUpdateTime()
        } else if (state == TransformState.ON_TRANSFORMING.value) {
            scheduleTransformPoll()
        } else if (state == TransformState.TRANSFORM_FINISH.value) {
            if (loopCount == 0) {
                saveToNote()
            } else {
                dismissLoading()
                ToastUtils2.showToast(R.string.ever_pen_save_to_note_success)
                SyncService.requestSync(null, "RalveRixSaveNoteSync")
                finishPreviewActivity()
            }
        }
    }

    /**
     * Same lazy timestamp load as pollTransformState, but it continues into saveToNote instead of
     * a state query.
     */
    private fun fetchUpdateTime() {
        if (updateTime == 0L) {
            if (isFavoriteType()) {
                FavoriteDatabase.getFavoriteAsync(notebookGuid)
                        .subscribe({
                            updateTime = it.updateTime
                            saveToNote()
                        }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                RalveRixNotebookDatabase.queryNoteBookPageLatestTimestamp(notebookGuid, pageId, pageGuid)
                        .subscribe({
                            updateTime = it
                            saveToNote()
                        }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        } else {
            saveToNote()
        }
    }

    private fun saveToNote() {
        val evernote = Evernote.getInstance()
        // pageId is zero-based, so page 0 appears as page 1 in the title.
        val pageName = evernote.getString(R.string.ever_pen_page, (pageId + 1).toString())
        if (isFavoriteType()) {
            FavoriteDatabase.getFavoriteAsync(notebookGuid)
                    .subscribe({
                        // The title is the favorite or notebook name in corner brackets, followed
                        // by the page name.
                        val noteTitle = "「${it.name}」$pageName"
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "noteTitle=$noteTitle")
                        }
                        uploadNoteData(updateTime, noteTitle)
                    }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        } else {
            RalveRixNotebookDatabase.getNoteBookBeanFromGuid(notebookGuid)
                    .subscribe({
                        val notebookName = it.name
                        val noteTitle = "「${notebookName}」$pageName"
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "noteTitle=$noteTitle")
                        }
                        uploadNoteData(updateTime, noteTitle)
                    }, { handleSaveError() }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    /**
     * The updateTime parameter shadows the field. Example: notebookGuid nb, pageId 3, pageGuid
     * null or "3" and updateTime 1000 give uploadKey "3" and tag "nb31000". If hasRequest already
     * reports that tag, nothing is sent.
     */
    fun uploadNoteData(updateTime: Long, noteTitle: String) {
        val uploadKey = if ((pageGuid.isNullOrEmpty() ||
                        pageGuid == pageId.toString())) pageId.toString() else pageGuid
        val tag = notebookGuid + uploadKey + updateTime
        AppEventBusHolder.getInstance().apply {
            val requestInQueue: Boolean = hasRequest(tag)
            if (!requestInQueue) {
                val uploadJSON = JSONObject()
                uploadJSON.put("page", pageId)
                uploadJSON.put("time", updateTime)
                uploadJSON.put("notebookGuid", notebookGuid)
                uploadJSON.put("pageGuid", pageGuid)

                uploadJSON.put("noteTitle", noteTitle)
                uploadJSON.put("type", type)

                areas?.also { uploadJSON.put("area", it) }
                uploadJSON.put("image", AppInitHelper.bitmapToBase64(bitmap))
                // Favorite uploads use a request type that also carries type, and other uploads
                // omit it. Both encode the bitmap to Base64 and are serialized with fastjson.
                if (isFavoriteType()) {
                    val uploadRequest =
                            UploadFavoritePageDataRequest(notebookGuid, pageId, pageGuid, areas, AppInitHelper.bitmapToBase64(bitmap),
                                    noteTitle, updateTime, type)
                    newRequest().apply {
                        tag(tag)
                        url(getServiceUrl() + uploadNotePath)
                        addHeader("auth", getAuthToken())
                        body(JSON.toJSONString(uploadRequest))
                        execute(UploadNoteDataCallback(this@RalveRixNotePresenter))
                    }
                } else {
                    val uploadRequest =
                            UploadNoteDataRequest(notebookGuid, pageId, pageGuid, areas, AppInitHelper.bitmapToBase64(bitmap),
                                    noteTitle, updateTime)
                    newRequest().apply {
                        tag(tag)
                        url(getServiceUrl() + uploadNotePath)
                        addHeader("auth", getAuthToken())
                        body(JSON.toJSONString(uploadRequest))
                        execute(UploadNoteDataCallback(this@RalveRixNotePresenter))
                    }
                }
            }
        }
    }

    /**
     * Same steps as a TRANSFORM_FINISH seen while polling: close the dialog, confirm, request a
     * sync and close the preview.
     */
    internal fun onSaveSuccess() {
        dismissLoading()
        ToastUtils2.showToast(R.string.ever_pen_save_to_note_success)
        SyncService.requestSync(null, "RalveRixSaveNoteSync")
        finishPreviewActivity()
    }

    private fun finishPreviewActivity() {
        val curActivity = AccountUtils.visibility().getCurrentActivity()
        // Only a live activity whose simple class name is RalveRixContentPreviewActivity is
        // finished. Any other foreground activity stays open.
        if (curActivity != null && !curActivity.isFinishing && !curActivity.isDestroyed) {
            val simpleName = curActivity.javaClass.simpleName
            if ("RalveRixContentPreviewActivity" == simpleName) {
                curActivity.finish()
            }
        }
    }

    private fun getAuthToken(): String {
        return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken()
    }

    private fun getServiceUrl(): String {
        return AccountUtils.accountManager().account.info().serviceUrl
    }

    /**
     * type 1 selects the favorite path everywhere: FavoriteDatabase for timestamp and name, and
     * the favorite upload request.
     */
    private fun isFavoriteType(): Boolean {
        return type == 1
    }

    /**
     * Can be reached from database or network threads. Off the main looper it re-posts itself to
     * the UI thread with the same message, so the toast and the finish run there. A null message
     * shows the generic failure string.
     */
    internal fun handleSaveError(message: String? = null) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissLoading()
            if (message == null) {
                ToastUtils2.showToast(R.string.ocr_toast_save_note_fail)
            } else {
                ToastUtils2.showToastMessage(message)
            }
            finishPreviewActivity()
        } else {
            val evernote = Evernote.getInstance()
            evernote.runOnUiThread {
                handleSaveError(message)
            }
        }
    }

    /**
     * Same main-thread re-posting as handleSaveError, so the progress dialog is always dismissed
     * on the UI thread.
     */
    private fun dismissLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ProgressDialogHelper.dismissProgressDialog()
        } else {
            val evernote = Evernote.getInstance()
            evernote.runOnUiThread {
                dismissLoading()
            }
        }
    }

}
