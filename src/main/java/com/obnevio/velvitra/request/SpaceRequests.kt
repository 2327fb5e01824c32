/*
 * Holds the small function objects that a space-notebook request chain plugs into RxJava: request
 * builders, success handlers, error forwarders and no-op sinks. Each request class is a function
 * from a session token to an ObservableSource. It puts the token under "session", adds its ids and
 * the update count the shared VelviTraManager keeps for the space, and calls the matching
 * RetrofitManager API. Response handlers treat a bean as successful only when its commonResponse
 * has status 0, then save the data, remove note shortcuts or move a notebook and its notes to
 * trash. Error paths turn a Throwable into an ApiErrors.ApiError for a RetryHandler, and several
 * RetryHandler wrappers turn both cancel and onError into cancel.
 */
package com.obnevio.velvitra.request

import android.content.Intent
import app.ext.sendAppBroadcast
import app.errors.RetryHandler
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.createGsonObject
import com.evernote.messages.freetrial.CallbackConsumer
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.workspace.detail.LibraryTrackingConsumer
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.VelviTraNotebookHelper
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref.ObjectRef
import app.model.notes.VelviTraNote

/**
 * Serves only as a namespace: it has no state of its own, and every member is a nested class or
 * object.
 */
class SpaceRequests {

    class SpaceNotebookUpdateRequest(private val spaceId: String, private val spaceNotebookGuid: String)
        : (String) -> ObservableSource<UpdateDataBean> {
        override fun invoke(token: String): ObservableSource<UpdateDataBean> {
            // The JSON body starts from the token stored under the "session" key, so the same
            // token goes out both in the body and as the API call's first argument.
            val jsonObject = createGsonObject(token, "session")
            jsonObject.addProperty("spaceId", spaceId)
            jsonObject.addProperty("spaceNotebookGuid", spaceNotebookGuid)
            // Creates the shared VelviTraManager on first use so the non-null assertion below has
            // an instance to read from.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    // Checked again under the lock so that two threads that both saw null outside
                    // still create only one manager.
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            // The count is read when invoke runs, not when the request object is built, so each
            // invocation sends the value the manager holds for spaceId at that moment.
            jsonObject.addProperty("updateCount",
                    VelviTraManager.instance!!.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance()
                    .createApiService().updateSpaceNotebook(token, jsonObject)
        }
    }

    /**
     * Sends spaceId and notebookId with the current update count to the updateCount endpoint; the
     * notebook is named by notebookId here, not by a space notebook guid.
     */
    class UpdateCountRequest(private val spaceId: String, private val notebookId: String)
        : (String) -> ObservableSource<UpdateDataBean> {
        override fun invoke(token: String): ObservableSource<UpdateDataBean> {
            val jsonObject = createGsonObject(token, "session")
            jsonObject.addProperty("spaceId", spaceId)
            jsonObject.addProperty("notebookId", notebookId)
            // Same first-use creation of VelviTraManager as in SpaceNotebookUpdateRequest.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    VelviTraManager.instance = VelviTraManager()
                }
            }
            jsonObject.addProperty("updateCount",
                    VelviTraManager.instance!!.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance()
                    .createApiService().updateCount(token, jsonObject)
        }
    }

    /**
     * Converts any failure, including a null Throwable, into an ApiError through
     * ApiErrors.fromThrowable; with a null callback the error is dropped.
     */
    class TrashFailureHandler(private val retryCallback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
            retryCallback?.onError(ApiErrors.fromThrowable(throwable))
        }
    }

    /**
     * Same conversion and forwarding as TrashFailureHandler.
     */
    class SpaceNotebookUpdateFailure(private val callback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(throwable))
        }
    }

    /**
     * Adds the notebook's name alongside its ids and posts the body to syncSpaceNotebook.
     */
    class SyncSpaceNotebookRequest(private val spaceId: String, private val notebookId: String , private val name:String)
        : (String) -> ObservableSource<UpdateDataBean> {
        override fun invoke(token: String): ObservableSource<UpdateDataBean> {
            val jsonObject = createGsonObject(token, "session")
            jsonObject.addProperty("spaceId", spaceId)
            jsonObject.addProperty("notebookId",notebookId)
            jsonObject.addProperty("name",name)
            // Same first-use creation of VelviTraManager as in SpaceNotebookUpdateRequest.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    VelviTraManager.instance = VelviTraManager()
                }
            }
            jsonObject.addProperty("updateCount", VelviTraManager.instance!!.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance()
                    .createApiService().syncSpaceNotebook(token, jsonObject)
        }
    }

    class NoteShortcutUpdater(private val noteIds: Array<String>) : (UpdateDataBean?) -> Unit {
        override fun invoke(updateDataBean: UpdateDataBean?) {
            // Success needs a non-null bean, a non-null commonResponse and status 0; any other
            // response leaves shortcuts untouched and reports nothing.
            val isSuccess = (updateDataBean != null && updateDataBean.commonResponse != null
                    && updateDataBean.commonResponse.status == 0)
            if (isSuccess) {
                val account = com.evernote.util.AccountUtils.accountManager().account
                var updated = false
                // Each id is deleted on its own. With ids a, b and c where only a and c had
                // shortcuts, the timestamp is set and settings refreshed twice, and one broadcast
                // follows the loop.
                for (noteId in noteIds) {
                    // 删除该笔记的快捷方式，删除成功时记录更新时间
                    if (account.syncStatus.delete(ProviderContract.Shortcuts.CONTENT_URI,
                                    "shortcut_type=? AND identifier=?",
                                    arrayOf(ItemType.NOTE.value, noteId)) > 0) {
                        account.accountInfo.setShortcutsLastLocalUpdatedTime(System.currentTimeMillis())
                        account.settingsProvider.refresh(true)
                        updated = true
                    }
                }
                // The broadcast goes out at most once per call and only if at least one row was
                // deleted, so listeners are not woken when nothing changed.
                if (updated) {
                    val intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                    Evernote.getAppContext().sendAppBroadcast(intent)
                }
            }
        }

    }

    /**
     * Same conversion and forwarding as TrashFailureHandler.
     */
    class ErrorForwarder(private val callback: RetryHandler?): (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(throwable))
        }

    }

    /**
     * Wraps a RetryHandler so that errors reach it as cancel: both methods call callback.cancel(),
     * and the ApiError is discarded.
     */
    class SuccessOnlyCallback(private val callback: RetryHandler?) : RetryHandler {
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.cancel()
        }
    }

    /**
     * The response bean is never read; the move happens whenever this consumer receives an item.
     */
    class NotebookTrashMover(private val mNotebookId: String) : (UpdateDataBean) -> Unit {

        override fun invoke(updateDataBean: UpdateDataBean) {
            // 将本地笔记本及其笔记移入废纸篓
            val space = VelviTraNotebookHelper().deactivateByKey(mNotebookId, "guid")
            val notes = VelviTraNoteDao().deactivateByKey(
                    mNotebookId, "space_notebook_guid"
            )
            // concatWith starts the note deactivation only after the notebook one completes. The
            // work runs on the io scheduler and results arrive on the main thread.
            // onErrorReturnItem(false) turns a failure into a false item, so the bare subscribe()
            // never receives an error.
            space.concatWith(notes).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe()
        }

    }

    /**
     * Same conversion and forwarding as TrashFailureHandler.
     */
    class TrashErrorCallbackForwarder(private val callback: RetryHandler?):
            (Throwable?) -> Unit {

        override fun invoke(throwable: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(throwable))
        }
    }

    /**
     * Same conversion and forwarding as TrashFailureHandler.
     */
    class ThrowableErrorForwarder(private val callback: RetryHandler?): (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(throwable))
        }
    }

    /**
     * Discards the bean; fills a success slot where the result is not needed.
     */
    object NoOpUpdateListener : (UpdateDataBean) -> Unit {
        override fun invoke(updateDataBean: UpdateDataBean) {
        }
    }

    /**
     * Discards the error; unlike the nullable-typed sinks further down, it takes a non-null
     * Throwable.
     */
    object NoOpErrorSink : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
        }

    }

    /**
     * Whichever way the request ends, the local VelviTraNote for this guid and notebook is deleted
     * first, and the callback hears cancel only after the delete reports back.
     */
    class SpaceNotebookCallbackHandler(private val guid: String,
                                       private val spaceNotebookGuid: String,
                                       private val callback: RetryHandler?) : RetryHandler {
        /**
         * The delete runs when the returned stream is subscribed. Only its emitted value reaches
         * SuccessBooleanCallback, and a failed delete goes to RxJava's missing-error handler
         * rather than to the callback.
         */
        override fun cancel() {
            val noteFt = VelviTraNoteDao().deleteModel(
                    VelviTraNote(guid, spaceNotebookGuid)
            )
            noteFt.subscribe(LibraryTrackingConsumer(SuccessBooleanCallback(callback) as (Any?) -> Unit, 2),
                    io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }

        /**
         * Runs the same delete as cancel, but delivers the value through CallbackConsumer and
         * FallbackBooleanCallback; e itself is never passed on, so the callback only ever sees
         * cancel.
         */
        override fun onError(e: ApiErrors.ApiError) {
            val noteFt = VelviTraNoteDao().deleteModel(
                    VelviTraNote(guid, spaceNotebookGuid)
            )
            noteFt.subscribe(
                    CallbackConsumer(
                            FallbackBooleanCallback(callback), 4),
                    io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }

        /**
         * Ignores the delete's Boolean result. Lambda<Unit>(1) declares an arity of one to match
         * the (Boolean) -> Unit type.
         */
        class SuccessBooleanCallback(private val callback: RetryHandler?) : Lambda<Unit>(1),
                (Boolean) -> Unit {

            override fun invoke(success: Boolean) {
                callback?.cancel()
            }

        }

        /**
         * Behaves like SuccessBooleanCallback: any result, true or false, ends in
         * callback.cancel().
         */
        class FallbackBooleanCallback(private val callback: RetryHandler?) : Lambda<Unit>(1),
                (Boolean) -> Unit {

            override fun invoke(success: Boolean) {
                callback?.cancel()
            }

        }

    }

    /**
     * Stores the response into a shared ObjectRef so code holding the same ref can read it after
     * the stream emits. Each call overwrites the ref, so the last item wins and a null response
     * clears it.
     */
    class UpdateDataBeanHolderSetter(private val updateDataBean: ObjectRef<UpdateDataBean?>):
            (UpdateDataBean?) -> Unit {
        override fun invoke(response: UpdateDataBean?) {
            updateDataBean.element = response
        }

    }

    /**
     * Same store into the shared ObjectRef as UpdateDataBeanHolderSetter.
     */
    class UpdateDataBeanStoreSetter(private val updateDataBean: ObjectRef<UpdateDataBean?>):
            (UpdateDataBean?) -> Unit {
        override fun invoke(response: UpdateDataBean?) {
            updateDataBean.element = response
        }

    }

    /**
     * Same store into the shared ObjectRef as UpdateDataBeanHolderSetter.
     */
    class UpdateDataBeanHolderAssigner(private val updateDataBean: ObjectRef<UpdateDataBean?>):
            (UpdateDataBean?) -> Unit {
        override fun invoke(objBean: UpdateDataBean?) {
            updateDataBean.element = objBean
        }

    }

    object NoOpUpdateConsumer: (UpdateDataBean) -> Unit {

        override fun invoke(updateDataBean: UpdateDataBean) {
        }
    }

    object NoOpUpdateDataConsumer: (UpdateDataBean) -> Unit {

        override fun invoke(updateDataBean: UpdateDataBean) {
        }
    }

    object NoOpUpdateReceiver: (UpdateDataBean) -> Unit {
        override fun invoke(updateDataBean: UpdateDataBean) {
        }
    }

    /**
     * Discards a possibly null error; the objects up to NoOpTrashErrorConsumer differ only in
     * name.
     */
    object NoOpErrorConsumer: (Throwable?) -> Unit {

        override fun invoke(throwable: Throwable?) {
        }
    }

    object  NoOpErrorSinkHandler: (Throwable?) -> Unit {
        override fun invoke(p1: Throwable?) {
        }

    }

    object NoOpTrashErrorConsumer: (Throwable?) -> Unit {

        override fun invoke(throwable: Throwable?) {
        }
    }

    class UpdateResponseHandler(private val callback: RetryHandler?): (UpdateDataBean?) -> Unit {

        override fun invoke(updateDataBean: UpdateDataBean?) {
            val isSuccess = (updateDataBean != null && updateDataBean.commonResponse != null
                    && updateDataBean.commonResponse.status == 0)
            if (!isSuccess) {
                // A null bean or a null commonResponse carries no server message, so the error
                // comes from fromThrowable(null).
                if (updateDataBean?.commonResponse == null) {
                    callback?.onError(ApiErrors.fromThrowable(null))
                } else {
                    // Otherwise the server's own message and status form the ApiError; for status
                    // 3 with message m, the callback gets ApiError(m, 3).
                    callback?.onError(ApiErrors.ApiError(
                            updateDataBean!!.commonResponse.msg,
                            updateDataBean.commonResponse.status)
                    )
                }
            } else {
                if (VelviTraManager.instance == null) {
                    synchronized(VelviTraManager::class.java) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
                // On success the manager saves the bean, and the adapter reports the save's
                // outcome back as cancel either way.
                VelviTraManager.instance!!.saveUpdateData(
                        updateDataBean, SuccessOnlyCallbackAdapter(callback))
            }
        }

        /**
         * Both outcomes of saveUpdateData become callback.cancel(), so an error while saving is
         * not passed on as an error.
         */
        class SuccessOnlyCallbackAdapter(private val callback: RetryHandler?): RetryHandler {

            override fun cancel() {
                callback?.cancel()
            }

            override fun onError(e: ApiErrors.ApiError) {
                callback?.cancel()
            }

        }
    }

    /**
     * Same as SuccessOnlyCallback: cancel and onError both become callback.cancel().
     */
    class SuccessOnlyCallbackWrapper(private val callback: RetryHandler?): RetryHandler{
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.cancel()
        }

    }

    /**
     * Same as SuccessOnlyCallback: cancel and onError both become callback.cancel().
     */
    class SuccessOnlyCallbackForwarder(private val callback: RetryHandler?): RetryHandler {
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.cancel()
        }

    }

    /**
     * Another success consumer that discards the bean.
     */
    object NoOpUpdateSink: (UpdateDataBean) -> Unit {

        override fun invoke(updateDataBean: UpdateDataBean) {
        }
    }

}
