/*
 * Queues copies of locally changed notes into a space owned by another user, either one note or
 * every note of a notebook. Each method returns an Observable that emits one true on the main
 * thread. The copy work runs in doOnNext, so nothing happens until something subscribes. Both
 * methods share pendingNoteGuids, which keeps a note from being queued twice at the same USN. Each
 * copy runs as a DuplicateNoteAsyncTask on AsyncTask's thread pool.
 */
package com.obnevio.velvitra.util

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AccountUtils
import com.evernote.client.EvernoteService
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableCreate

object VelviTraCopyManager {

    // Note guid + USN keys that have already been queued for duplication
    private val pendingNoteGuids = arrayListOf<String>()

    /**
     * Returns the list object itself, so callers see the same entries the copy methods check and
     * add to.
     */
    fun getPendingNoteGuids() = pendingNoteGuids

    /**
     * The emitted true does not report whether a copy was queued; it is emitted whatever the
     * checks inside doOnNext decided.
     */
    fun copyNoteToSpace(spaceProto: SpaceProto, noteGuid: String, isFromTomb: Boolean): Observable<Boolean> =
        io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(NoteTrueObservable)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext {
                val account = AccountUtils.accountManager().account
                val meId = account.userId
                // The DAO query runs before isFromTomb is tested, so blockingFirst waits on the
                // main thread for the active state even when isFromTomb is true; a copy needs
                // state 1 or isFromTomb.
                if (spaceProto.ownerId != "$meId" && (VelviTraNoteDao().getActiveStateOfNote(noteGuid)
                                .blockingFirst() == 1 || isFromTomb)) {
                    val uiHelper = account.notes()
                    val usn = uiHelper.getNoteUsn(noteGuid)
                    val linked = uiHelper.isLinkedNote(noteGuid)
                    // Notes without local changes are skipped.
                    if (uiHelper.isNoteDirty(noteGuid, linked)) {
                        // The key is the guid followed by the USN as text. For example, guid "n1"
                        // with USN 7 gives "n17". A repeat at the same USN is ignored, while a
                        // later USN produces a new key and is queued again.
                        if (!pendingNoteGuids.any { it == noteGuid + usn }) {
                            pendingNoteGuids.add(noteGuid + usn)
                            val userId = account.accountInfo.username
                            val targetNotebook = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                            // The list entry is added before the task starts. The task runs on the
                            // thread pool, so the Observable can emit before the copy finishes.
                            DuplicateNoteAsyncTask(
                                AccountUtils.visibility().getCurrentActivity(),
                                targetNotebook,
                                uiHelper.getNotebookGuid(noteGuid, uiHelper.isLinkedNote(noteGuid)),
                                uiHelper.isLinkedNote(noteGuid),
                                userId,
                                false,
                                "",
                                "",
                                null)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }
                }


            }

    /**
     * Follows the same steps as copyNoteToSpace for every note of the notebook, including deleted
     * ones. It has no active-state or isFromTomb check.
     */
    fun copyNotebookToSpace(spaceProto: SpaceProto, noteBookGuid: String): Observable<Boolean> =
        io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(NotebookTrueObservable)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext {
                val account = AccountUtils.accountManager().account
                val userId = account.userId
                if (spaceProto.ownerId != "$userId") {
                    val notesSequence = VelviTraNoteDao().listSpaceNotesWithDeleted(noteBookGuid)
                    // The notes are handled in a nested subscription, not with blockingFirst. No
                    // onError consumer is given, so errors from this query go to RxJava's global
                    // error handler.
                    notesSequence.subscribe({ notes ->
                        val uiHelper = account.notes()
                        for (note in notes) {
                            val noteGuid = note.guid
                            val linked = uiHelper.isLinkedNote(noteGuid)
                            if (uiHelper.isNoteDirty(noteGuid, linked)) {
                                // Here the USN is read only after the dirty check passes.
                                val usn = uiHelper.getNoteUsn(noteGuid)

                                if (!pendingNoteGuids.any { it == noteGuid + usn }) {
                                    pendingNoteGuids.add(noteGuid + usn)
                                    // This userId shadows the one above. It is the account
                                    // username passed to the task, while the outer value is the
                                    // one compared with ownerId.
                                    val userId = account.accountInfo.username
                                    val targetNotebook = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                                    DuplicateNoteAsyncTask(
                                        AccountUtils.visibility().getCurrentActivity(),
                                        targetNotebook,
                                        uiHelper.getNotebookGuid(noteGuid, uiHelper.isLinkedNote(noteGuid)),
                                        uiHelper.isLinkedNote(noteGuid),
                                        userId,
                                        false,
                                        "",
                                        "",
                                        null)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                }
                            }
                        }

                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

                }
            }

}
