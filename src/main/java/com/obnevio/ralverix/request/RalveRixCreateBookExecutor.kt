/*
 * Sends pen-notebook creation requests to the default account's service, working through an
 * in-memory queue held by this object. createBook first queues every notebook the database still
 * flags as locally new. It then hands the requested notebook to submitCreate, which queues it and
 * calls processNextPending to send the head of the queue. CreateCallback parses the reply; on
 * success it clears the local-new flag and passes the notebook details to PenApi, and on failure
 * it reports through the caller's failedBlock. Each processNextPending call sends one entry at
 * most, and the other entries wait for a later call.
 */
package com.obnevio.ralverix.request

import android.widget.Toast
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import logging3.Timber as Logger
import org.json.JSONObject

object RalveRixCreateBookExecutor {

    /**
     * Queued entries are compared only by guid, so a second entry with the same guid but a
     * different name or cover is dropped.
     */
    @Keep
    data class CreateParams(val name: String, val cover: Int, val guid: String)

    /**
     * Gson fills these fields from the reply body; commonResponse, which the callback reads, comes
     * from CommonResponseBean.
     */
    @Keep
    data class CreatePenNotebookResult(
        val createTimestamp: String,
        val notebookGuid: String
    ) : CommonResponseBean()

    /**
     * Created lazily and kept for the life of the process. An entry is removed before its request
     * is sent, so a failed entry is not retried from here; when offline it stays queued.
     */
    private var pendingParams: ArrayList<CreateParams>? = null

    /**
     * Keeps queue entries unique by guid and in insertion order, so the first entry queued is the
     * first one sent.
     */
    private fun addPendingIfAbsent(name: String, cover: Int, guid: String) {
        if (pendingParams == null) {
            pendingParams = arrayListOf()
        }
        if (pendingParams?.any { it.guid == guid } == true) {
            return
        }
        pendingParams?.add(CreateParams(name, cover, guid))
    }

    /**
     * Database notebooks are queued before the requested one, so older unsent notebooks go first.
     * Example: with g0 flagged in the database and an empty queue, createBook for g1 gives the
     * queue [g0, g1] and sends g0.
     */
    fun createBook(
        name: String,
        cover: Int,
        guid: String,
        successBlock: () -> Unit,
        failedBlock: (errorCode: Int) -> Unit
    ) {

        // The callback clears this flag on code 0 and on code 12023, so those notebooks are not
        // queued again by later calls.
        val localNewNoteBooks =
            RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook WHERE is_local_new_book=1")

        localNewNoteBooks.forEach { noteBookBean ->
            addPendingIfAbsent(
                noteBookBean.name,
                noteBookBean.cover,
                noteBookBean.notebookGuid
            )
        }
        submitCreate(
            name,
            cover,
            guid,
            successBlock,
            failedBlock
        )


    }

    /**
     * Skips the database scan, so only entries already queued plus this one are considered.
     */
    fun submitCreate(
        name: String,
        cover: Int,
        guid: String,
        successBlock: () -> Unit,
        failedBlock: (errorCode: Int) -> Unit
    ) {
        addPendingIfAbsent(name, cover, guid)
        processNextPending(successBlock, failedBlock)
    }

    /**
     * An empty or null queue counts as success and calls successBlock at once, with no request
     * sent.
     */
    fun processNextPending(successBlock: () -> Unit, failedBlock: (errorCode: Int) -> Unit) {
        if (pendingParams.isNullOrEmpty()) {
            successBlock()
            return
        }
        // When offline, the entry stays at the head of the queue and failedBlock receives 404.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            failedBlock(404)
            return
        }
        // The entry leaves the queue before the request goes out, so a later call sends the next
        // entry even if this one fails.
        val param = pendingParams?.removeAt(0) ?: return

        // Inside run, name, cover and guid are the dequeued entry's fields, not the arguments
        // passed to submitCreate.
        param.run {
            val callback = CreateCallback(param, successBlock, failedBlock)
            val json = JSONObject()
            json.put("name", name)
            json.put("cover", cover)
            json.put("guid", guid)

            val apiRequest = AppEventBusHolder.getInstance().newRequest()
            // The base URL is the default account's serviceUrl; if reading it throws, an empty
            // string is used and the URL is the path alone.
            apiRequest.url(
                (if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) "" else try {
                    AccountUtils.defaultAccount().info().serviceUrl
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }) + "/third/pen/createPenNotebook"
            )
            // The auth header carries the default account's authToken, or an empty string when
            // reading it throws.
            apiRequest.addHeader(
                "auth",
                if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) "" else try {
                    AccountUtils.defaultAccount().info().authToken
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            )
            apiRequest.body(json.toString())
            apiRequest.execute(callback)
        }
    }

    /**
     * Bound to one queue entry and the caller's callbacks. Every error path here ends in showError
     * with errorCode 0, except code 12023.
     */
    class CreateCallback(
        private val params: CreateParams,
        private val successBlock: () -> Unit, // 成功的回调
        private val failedBlock: (errorCode: Int) -> Unit // 失败的回调
    ) : Callback() {

        override fun onSuccess(statusCode: Int, responseString: String?) {
            // Any status other than 200 counts as a failure even though onSuccess was called.
            if (statusCode != 200) {
                showError("ERROR statusCode is ${statusCode}")
                return
            }
            params.apply {
                try {
                    if (responseString == null) {
                        showError("ERROR statusCode is ${statusCode}")
                        return
                    }
                    // Malformed JSON makes Gson throw; the catch below turns that into a toast and
                    // errorCode 0.
                    val createPenNotebookResult = Gson().fromJson(
                        responseString,
                        CreatePenNotebookResult::class.java
                    )
                    // Code 0 means the notebook was created, and 12023 is passed to the caller
                    // unchanged; any other code is shown as an error.
                    when (createPenNotebookResult.commonResponse.code) {
                        0 -> {
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(
                                    4,
                                    null,
                                    null,
                                    "[EVER_PIN] - RALVERIX::createPenNotebook::创建笔记本，noteBookGuid::$guid coverCode::${params.cover}"
                                )
                            }
                            // update local_new true => false
                            RalveRixNotebookDatabase.updateNoteBookLocalNew(guid, false)

                            // The server's creation time becomes both the create and the update
                            // timestamp of the bean.
                            val createTimestamp = createPenNotebookResult.createTimestamp

                            val noteBookInfo = RalveRixNoteBookBean().apply {
                                this.cover = params.cover
                                this.name = params.name
                                this.isActive = true
                                this.notebookGuid = guid
                                this.createTimestamp = createTimestamp
                                this.updateTimestamp = createTimestamp
                            }
                            RalveRixConnectPresenter.lastTime = System.currentTimeMillis()
                            // successBlock and failedBlock are handed to CreateBookCallback, so
                            // this path does not call them directly.
                            PenApi.updatePenNotebookInfo(
                                noteBookInfo.notebookGuid,
                                noteBookInfo.name,
                                noteBookInfo.cover,
                                true,
                                CreateBookCallback(params, successBlock, failedBlock)
                            )

                        }
                        12023 -> {
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(
                                    4,
                                    null,
                                    null,
                                    "[EVER_PIN] - RALVERIX: RalveRixCreateBookExecutor RalveRixCreateBookExecutor:$params"
                                )
                            }
                            // Unlike code 0, no PenApi update follows, and the caller receives
                            // 12023 directly.
                            RalveRixNotebookDatabase.updateNoteBookLocalNew(guid, false)
                            failedBlock(12023)
                        }
                        else -> showError("ERROR .commonResponse.code is ${createPenNotebookResult.commonResponse.code}")
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, e, "RALVERIX: RalveRixCreateBookExecutor FAILED")
                    }
                    showError(e.toString())
                }
            }
        }

        /**
         * Shows the response text when there is one, otherwise the status code.
         */
        override fun onFailure(statusCode: Int, responseString: String?) {
            showError(responseString ?: "ERROR statusCode is ${statusCode}")
        }

        /**
         * 打印网络请求异常
         */
        fun showError(msg: String) {

            // 弹出错误的 Toast
            ToastUtils.show(
                msg, Toast.LENGTH_LONG
            )
            // Every error shown here reports 0, so callers cannot tell a status error from a parse
            // error by the code.
            failedBlock(0)
        }
    }
}
