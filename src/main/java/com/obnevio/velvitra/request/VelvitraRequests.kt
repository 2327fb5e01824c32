/*
 * Sends changes to a shared space's notes and notebooks to the server and applies local
 * follow-ups. Each public method passes send a function from a session string to a response
 * stream, usually one of the nested request classes, which build a JSON body carrying the space's
 * current updateCount. send gets the session from VelviTraMemberRequestManager, subscribes on the
 * IO scheduler and observes on the main thread. It keeps the last response in a Ref and runs an
 * Action built from that Ref on completion, while failures reach the caller's RetryHandler as an
 * ApiError. iterateNotes and RetryNextCallback chain single-note moves by treating cancel() as the
 * signal to go on.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.evernote.android.ce.formdialogrequest.ConsumerDispatcher
import com.evernote.asynctask.createGsonObject
import com.evernote.ui.long_image.watermark.ForwardingConsumer
import com.google.gson.JsonArray
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins
import kotlin.jvm.internal.Ref
import app.model.notes.VelviTraNote

class VelvitraRequests {
    /**
     * Passes both cancel and onError through unchanged; a null callback makes both no-ops.
     */
    private class ForwardingCallback(private val callback: RetryHandler?) : RetryHandler {
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.onError(e)
        }
    }

    /**
     * Unlike ForwardingCallback, turns onError into cancel(), so the wrapped callback cannot tell
     * a failure from the other outcome, and the error itself is dropped.
     */
    private class ForwardingCallbackB(private val callback: RetryHandler?) : RetryHandler {
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.cancel()
        }
    }

    /**
     * Returns the manager's count for the space, or 0 when spaceId is empty or no manager exists
     * yet. Unlike send and most request classes below, it never creates the manager.
     */
    fun getUpdateCount(spaceId: String): Int {
        var updateCount = 0
        if (spaceId.isNotEmpty()) {
            updateCount = VelviTraMemberRequestManager.instance?.getSpaceUpdateCount(spaceId) ?: 0
        }
        return updateCount
    }

    /**
     * Sends one co-space change with a fresh session: the response is kept in a ref and, once the
     * call completes on the main thread, [onComplete] checks its status and saves it. A failed
     * call reaches the callback as an ApiError.
     */
    private fun send(
        callback: RetryHandler?,
        request: (String) -> ObservableSource<out UpdateDataBean>,
        onComplete: (Ref.ObjectRef<UpdateDataBean?>) -> Action
    ) {
        // Creates the shared manager when none exists, so the token observable below has a manager
        // to come from.
        if (VelviTraMemberRequestManager.instance == null) {
            synchronized(VelviTraMemberRequestManager::class.java) {
                VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
            }
        }
        // Each onNext overwrites this Ref, so it ends up holding the last response, or null if the
        // stream completes without one. The completion Action receives this same Ref.
        val updateDataBean = Ref.ObjectRef<UpdateDataBean?>()
        // Rx delivers either onError or onComplete, not both. On failure the Action never runs and
        // the callback gets the ApiError; on success the callback is reached only through that
        // Action. The Action is built here, when subscribe is called, so anything its factory
        // evaluates runs before the request is sent.
        VelviTraMemberRequestManager.instance!!.getAuthTokenObservable()
            .flatMap { request(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(CaptureUpdateDataA(updateDataBean)), Consumer(ForwardThrowableA(callback)), onComplete(updateDataBean))
    }

    /** Puts trashed notes back into the space. */
    fun restoreNotes(spaceId: String?, noteIds: List<String>, callback: RetryHandler?) {
        // spaceId!! sits inside the request lambda, so a null spaceId fails inside flatMap and
        // reaches callback.onError instead of throwing here.
        send(callback, { NoteIdsRequest(noteIds.toTypedArray(), this, spaceId!!).invoke(it) }) { UpdateDataRunnable3(it, callback) }
    }

    fun restoreNote(spaceId: String?, noteGuid: String?, callback: RetryHandler?) {
        // noteGuid!! is evaluated at once, so a null guid throws to the caller before any request
        // is made.
        restoreNotes(spaceId, listOf(noteGuid!!), callback)
    }

    /** Moves notes of the space to its trash; on status 11022 they are trashed locally too. */
    fun deleteNotes(spaceId: String?, ids: Array<String>, callback: RetryHandler?) {
        // The body is the same UpdateNoteIdsSpaceRequest that expungeNotes sends; here every
        // response passes through ResolveUpdateStatus before it reaches send's Ref.
        send(callback, { session ->
            Observable.wrap(UpdateNoteIdsSpaceRequest(ids, this, spaceId!!).invoke(session)).flatMap { ResolveUpdateStatus(ids).invoke(it) }
        }) { UpdateDataRunnable(it, callback) }
    }

    /** Deletes notes of the space for good; their shortcuts go once the server agrees. */
    fun expungeNotes(spaceId: String?, noteIds: List<String>, callback: RetryHandler?) {
        // Converted once so the request and the shortcut updater receive the same array.
        val ids = noteIds.toTypedArray()
        // NoteShortcutUpdater runs in doOnNext on each response, with no status check in this
        // method. The response still flows on to send's Ref afterwards.
        send(callback, { session ->
            Observable.wrap(UpdateNoteIdsSpaceRequest(ids, this, spaceId!!).invoke(session)).doOnNext { SpaceRequests.NoteShortcutUpdater(ids).invoke(it) }
        }) { UpdateDataRunnable(it, callback) }
    }

    /** Moves notes of the space into another notebook of the same space. */
    fun moveNotesToNotebook(spaceId: String?, noteIds: Array<String>, notebookId: String, callback: RetryHandler?) {
        // The request object itself serves as the session function. Its constructor evaluates
        // spaceId!!, so a null spaceId throws here before any request, unlike in restoreNotes.
        send(callback, UpdateNotesNotebookRequest(noteIds, this, spaceId!!, notebookId)) { UpdateDataRunnable(it, callback) }
    }

    /**
     * Posts a note into the space (postSpaceNote, the request moveNoteOutOfSpace sends with no
     * notebook), into [notebookGuid] when one is given; the answer is saved as the other moves are.
     */
    fun updateNoteElement(spaceId: String?, noteGuid: String, notebookGuid: String?, callback: RetryHandler?) {
        // A null notebookGuid is sent as an empty string, the same value moveNoteOutOfSpace always
        // uses. The Ref is handed to UpdateNoteCountRequest as it stands.
        val targetNotebook = Ref.ObjectRef<String>().apply { element = notebookGuid ?: "" }
        send(callback, { UpdateNoteCountRequest(spaceId!!, noteGuid, targetNotebook, this).invoke(it) }) { UpdateDataRunnable(it, callback) }
    }

    /** Takes a note out of the space; its local row goes whatever the answer. */
    fun moveNoteOutOfSpace(spaceId: String?, notebookGuid: String?, noteGuid: String, callback: RetryHandler?) {
        val targetNotebook = Ref.ObjectRef<String>().apply { element = "" }
        // The completion factory runs when send subscribes, so a null notebookGuid makes
        // notebookGuid!! throw to the caller, while spaceId!! in the request lambda fails into
        // callback.onError. Transport errors go from send straight to callback and bypass
        // ObjectDbWriteCallback, so the local row is deleted only when UpdateDataRunnable3 reports
        // to that wrapper.
        send(callback, { UpdateNoteCountRequest(spaceId!!, noteGuid, targetNotebook, this).invoke(it) }) {
            UpdateDataRunnable3(it, ObjectDbWriteCallback(noteGuid, notebookGuid!!, callback))
        }
    }

    /** Moves a notebook of the space, with its notes, to the trash. */
    fun moveNotebookToTrash(spaceId: String?, notebookGuid: String?, callback: RetryHandler?) {
        // Only a response with status 0 triggers the local NotebookTrashMover. Any other status
        // flows on to UpdateDataRunnable with no local change made here.
        send(callback, { session ->
            Observable.wrap(UpdateSpaceNotebookRequest(spaceId!!, notebookGuid!!).invoke(session)).doOnNext { bean ->
                if (bean.commonResponse.status == 0) SpaceRequests.NotebookTrashMover(notebookGuid!!).invoke(bean)
            }
        }) { UpdateDataRunnable(it, callback) }
    }

    /** Takes a notebook out of the space. */
    fun removeNotebookFromSpace(spaceId: String?, notebookGuid: String?, callback: RetryHandler?) {
        // The SpaceRequests constructors here and in the next two methods evaluate their !!
        // operands at once, so null ids throw to the caller rather than reaching the callback.
        send(callback, SpaceRequests.SpaceNotebookUpdateRequest(spaceId!!, notebookGuid!!)) { UpdateDataRunnable3(it, callback) }
    }

    /** Deletes a trashed notebook of the space for good. */
    fun expungeNotebook(spaceId: String?, notebookGuid: String?, callback: RetryHandler?) {
        send(callback, SpaceRequests.UpdateCountRequest(spaceId!!, notebookGuid!!)) { UpdateDataRunnable3(it, callback) }
    }

    fun renameNotebook(spaceId: String?, notebookGuid: String?, name: String, callback: RetryHandler?) {
        send(callback, SpaceRequests.SyncSpaceNotebookRequest(spaceId!!, notebookGuid!!, name)) { UpdateDataRunnable3(it, callback) }
    }

    /** Creates a new notebook of the given name in the space (a notebook request with no notebook to move). */
    fun createSpace(spaceId: String?, notebookName: String, callback: RetryHandler?) {
        send(callback, { NotebookRequest(spaceId!!, notebookName, "").invoke(it) }) { UpdateDataRunnable3(it, callback) }
    }

    /** Moves a notebook from outside into the space, under the given name. */
    fun migrateNotebook(spaceId: String?, notebookName: String, notebookGuid: String, callback: RetryHandler?) {
        send(callback, { NotebookRequest(spaceId!!, notebookName, notebookGuid).invoke(it) }) { UpdateDataRunnable3(it, callback) }
    }

    /** Empties the space's trash, then asks for a sync. */
    fun fetchSpace(spaceId: String?, callback: RetryHandler?) {
        // Both runnables run only after a completed call, UpdateDataRunnable first, so it handles
        // the response before SyncExpungeRunnable runs. A failed call runs neither.
        send(callback, UpdateSpaceOnlyRequest(spaceId!!)) { ref ->
            Action { UpdateDataRunnable(ref, callback).run(); SyncExpungeRunnable.INSTANCE.run() }
        }
    }

    /**
     * Moves the notes one at a time, starting at index. Each move's RetryNextCallback calls back
     * into this method with index + 1 when the move reports cancel(), and onError ends the chain.
     * Reaching the end, including for an empty array, reports completion as callback.cancel().
     * Example: for [a, b] with a already in notebookId, a is skipped and b is moved; b's cancel
     * leads to index 2 and the final cancel.
     */
    private fun iterateNotes(notebookId: String, noteIds: Array<String>, index: Int, callback: RetryHandler?) {
        if (index >= noteIds.size) {
            callback?.cancel()
        } else {
            val noteDao = VelviTraNoteDao()
            // Blocks the calling thread on the DAO for the note's current notebook; only the first
            // element of the result is compared.
            val currentSpaceNotebookId = noteDao.getNotebookGuidAndName(noteIds[index]).blockingFirst().first
            if (notebookId != currentSpaceNotebookId) {
                // Each note is sent alone, with the space id read from its own row, so notes from
                // different spaces can share one run.
                moveNotesToNotebook(noteDao.getSpaceIdForNote(noteIds[index]).blockingFirst(), arrayOf(noteIds[index]), notebookId, RetryNextCallback(index, this, notebookId, noteIds, callback))
            } else {
                // Skipped notes recurse directly, so a long run of notes already in place adds one
                // stack frame each.
                iterateNotes(notebookId, noteIds, index + 1, callback)
            }
        }
    }

    /**
     * Behaves the same as ForwardingCallbackB: both outcomes reach the wrapped callback as
     * cancel().
     */
    private class SuccessOnlyCallback(private val callback: RetryHandler?) : RetryHandler {
        override fun cancel() {
            callback?.cancel()
        }

        override fun onError(e: ApiErrors.ApiError) {
            callback?.cancel()
        }
    }

    /**
     * Both outcomes delete the local VelviTraNote row for this guid and notebook pair, then call
     * cancel() on the wrapped callback. The caller therefore never gets onError from here.
     */
    private class ObjectDbWriteCallback(private val guid: String, private val spaceNotebookGuid: String, private val callback: RetryHandler?) : RetryHandler {
        override fun cancel() {
            // If deleteModel fails, Functions.ON_ERROR_MISSING hands the error to RxJavaPlugins'
            // global handler, and the wrapped callback is never called.
            VelviTraNoteDao().deleteModel(VelviTraNote(guid, spaceNotebookGuid)).subscribe(
                ForwardingConsumer(DbSuccessCallbackB(callback), 4),
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        }

        override fun onError(e: ApiErrors.ApiError) {
            // Same delete as in cancel(). The emitted value is cast to Boolean? and passed on, but
            // DbFailureCallbackA ignores it.
            VelviTraNoteDao().deleteModel(VelviTraNote(guid, spaceNotebookGuid)).subscribe(
                ConsumerDispatcher({ DbFailureCallbackA(callback)(it as Boolean?) }, 6),
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        }

        /**
         * Ignores the delete result; cancel() is called whatever the DAO reported.
         */
        private class DbSuccessCallbackB(private val callback: RetryHandler?) : (Boolean?) -> Unit {
            override fun invoke(result: Boolean?) {
                callback?.cancel()
            }
        }

        private class DbFailureCallbackA(private val callback: RetryHandler?) : (Boolean?) -> Unit {
            override fun invoke(result: Boolean?) {
                callback?.cancel()
            }
        }
    }

    /**
     * Links one step of iterateNotes to the next by holding the position and the full list, so the
     * next step resumes at index + 1.
     */
    private class RetryNextCallback(
        private val index: Int,
        private val requests: VelvitraRequests,
        private val notebookId: String,
        private val noteIds: Array<String>,
        private val callback: RetryHandler?
    ) : RetryHandler {
        override fun cancel() {
            requests.iterateNotes(notebookId, noteIds, index + 1, callback)
        }

        override fun onError(e: ApiErrors.ApiError) {
            // A failed move stops the chain. Notes after index are not attempted, and earlier
            // moves are not undone.
            callback?.onError(e)
        }
    }

    /**
     * The session goes both into createGsonObject and into the API call as its first argument.
     */
    class UpdateSpaceNameRequest(
        private val spaceId: String,
        private val name: String
    ) : (String) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
            val body = createGsonObject(session, "session")
            body.addProperty("spaceId", spaceId)
            body.addProperty("name", name)
            if (VelviTraMemberRequestManager.instance == null) {
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            val manager = VelviTraMemberRequestManager.instance!!
            // Read at invoke time, after the session arrives, not when the request object is
            // built.
            body.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance().createApiService().updateSpaceName(session, body)
        }
    }

    /**
     * Same shape as UpdateSpaceNameRequest, with notebookId in place of name; moveNotebookToTrash
     * sends it through updateSpaceNotebook.
     */
    class UpdateSpaceNotebookRequest(
        private val spaceId: String,
        private val notebookId: String
    ) : (String) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
            val body = createGsonObject(session, "session")
            body.addProperty("spaceId", spaceId)
            body.addProperty("notebookId", notebookId)
            if (VelviTraMemberRequestManager.instance == null) {
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            val manager = VelviTraMemberRequestManager.instance!!
            body.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance().createApiService().updateSpaceNotebook(session, body)
        }
    }

    /**
     * Sends the ids in the given order as a JSON array under the single key noteId; an empty array
     * is sent as []. Its updateCount comes from getUpdateCount, so it is 0 when no manager exists,
     * whereas the other request classes create the manager first.
     */
    class UpdateNoteIdsSpaceRequest(
        private val noteIds: Array<String>,
        private val requests: VelvitraRequests,
        private val spaceId: String
    ) : (String) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
            val body = createGsonObject(session, "session")
            val noteIdsJsonArray = JsonArray()
            for (noteId in noteIds) {
                noteIdsJsonArray.add(noteId)
            }
            body.addProperty("spaceId", spaceId)
            body.add("noteId", noteIdsJsonArray)
            body.addProperty("updateCount", requests.getUpdateCount(spaceId))
            return RetrofitManager.getInstance().createApiService().updateSpaceNotes(session, body)
        }
    }

    /**
     * Adds a target notebookId to the note array. iterateNotes reaches it through
     * moveNotesToNotebook with one id at a time.
     */
    class UpdateNotesNotebookRequest(
        private val noteIds: Array<String>,
        private val requests: VelvitraRequests,
        private val spaceId: String,
        private val notebookId: String
    ) : (String) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
            val body = createGsonObject(session, "session")
            val noteIdsJsonArray = JsonArray()
            for (noteId in noteIds) {
                noteIdsJsonArray.add(noteId)
            }
            body.addProperty("spaceId", spaceId)
            body.add("noteId", noteIdsJsonArray)
            body.addProperty("notebookId", notebookId)
            if (VelviTraMemberRequestManager.instance == null) {
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            val manager = VelviTraMemberRequestManager.instance!!
            body.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance().createApiService().updateNotesNotebook(session, body)
        }
    }

    /**
     * Carries only spaceId and updateCount; within this class, fetchSpace is its only caller.
     */
    class UpdateSpaceOnlyRequest(private val spaceId: String) : (String) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
            val body = createGsonObject(session, "session")
            body.addProperty("spaceId", spaceId)
            if (VelviTraMemberRequestManager.instance == null) {
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            val manager = VelviTraMemberRequestManager.instance!!
            body.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
            return RetrofitManager.getInstance().createApiService().updateSpace(session, body)
        }
    }

    /**
     * Converts whatever Throwable ends send's stream, including a failed null check inside a
     * request lambda, into an ApiError before calling onError.
     */
    private class ForwardThrowableA(private val callback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(e))
        }
    }

    /**
     * ForwardThrowableB, ForwardErrorCallbackC and ForwardErrorCallbackA have the same body as
     * ForwardThrowableA.
     */
    private class ForwardThrowableB(private val callback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(e))
        }
    }

    private class ForwardErrorCallbackC(private val callback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(e))
        }
    }

    private class ForwardErrorCallbackA(private val callback: RetryHandler?) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            callback?.onError(ApiErrors.fromThrowable(e))
        }
    }

    /**
     * Drops the error. The other IgnoreThrowable objects and IgnoreErrorA do the same.
     */
    private object IgnoreThrowableA : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {

        }
    }

    private object IgnoreThrowableB : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {

        }
    }

    private object IgnoreThrowableC : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {

        }
    }

    private object IgnoreErrorA : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {

        }
    }

    /**
     * Used as send's onNext target. It overwrites the Ref on each item, so only the latest
     * response survives. CaptureUpdateDataB, C and D have the same body.
     */
    private class CaptureUpdateDataA(val updateDataBean: Ref.ObjectRef<UpdateDataBean?>) : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {
            updateDataBean.element = bean
        }
    }

    private class CaptureUpdateDataB(val updateDataBean: Ref.ObjectRef<UpdateDataBean?>) : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {
            updateDataBean.element = bean
        }
    }

    private class CaptureUpdateDataC(val updateDataBean: Ref.ObjectRef<UpdateDataBean?>) : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {
            updateDataBean.element = bean
        }
    }

    private class CaptureUpdateDataD(val updateDataBean: Ref.ObjectRef<UpdateDataBean?>) : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {
            updateDataBean.element = bean
        }
    }

    /**
     * Discards the response. The other IgnoreUpdateResult objects are identical.
     */
    private object IgnoreUpdateResultA : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {

        }
    }

    private object IgnoreUpdateResultB : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {

        }
    }

    private object IgnoreUpdateResultC : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {

        }
    }

    private object IgnoreUpdateResultD : (UpdateDataBean?) -> Unit {
        override fun invoke(bean: UpdateDataBean?) {

        }
    }

    /**
     * Decides for each response whether local trashing happens before the response moves on;
     * deleteNotes uses it.
     */
    private class ResolveUpdateStatus(private val noteIds: Array<String>) : (UpdateDataBean) -> ObservableSource<out UpdateDataBean> {
        override fun invoke(bean: UpdateDataBean): ObservableSource<out UpdateDataBean> {
            // On status 11022 the notes are moved to trash locally before the response is passed on
            if (bean.commonResponse.status == 11022) {
                // The DAO stream is zipped with the bean, so nothing reaches send's Ref until
                // moveTrash emits. If moveTrash completes without emitting, the Ref stays null at
                // completion; if it fails, the callback gets the error.
                val moveTrash = VelviTraNoteDao().moveToTrashByPrimaryKeys(noteIds.toList())
                // Equivalent to Observable.just(bean).
                val wrapOk = RxJavaPlugins.onAssembly(ObservableJust(bean))
                // What moves on is whatever MoveResultCombiner builds from the DAO result and the
                // bean.
                return Observable.zip(moveTrash, wrapOk, MoveResultCombiner)
            } else {
                // Any other status passes the bean through unchanged and touches no local data.
                return RxJavaPlugins.onAssembly(ObservableJust(bean))
            }
        }
    }

    companion object {
        /**
         * The shared requests object. Nothing here creates one; callers create it on first use and
         * supply it through setInstance, as with VelviTraManager.
         */
        @Volatile
        internal var instance: VelvitraRequests? = null

        /**
         * Returns null until setInstance has been given a value.
         */
        fun getInstance() = instance

        fun setInstance(requests: VelvitraRequests?) {
            instance = requests
        }
    }
}
