/*
 * Downloads co-space notes that other users own and that have no local copy, one note at a time on
 * the IO scheduler. fetchMissingVelviTraNotes lists these notes from a SQL join and emits them
 * through a Single. enqueueMissingNotes filters notes, drops a guid that is already pending, and
 * pushes the rest into a PublishSubject whose subscriber syncs each note. When the pending set
 * empties, a VelviTraNotesSyncDone event is posted on the main thread. ensureAccountIsCurrent
 * completes the subject and reloads the account when another user has logged in, and the next
 * enqueue then builds a new subject.
 */
package com.obnevio.velvitra.request

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.messaging.notesoverview.LambdaConsumer
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.rxbus.RxBus
import app.model.notes.VelviTraNote
import org.jetbrains.anko.AnkoLogger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class VelviTraNoteSyncManager constructor () : AnkoLogger {
    private val tag = javaClass.simpleName
    private lateinit var account:Account2
    private lateinit var session: EvernoteSession
    /**
     * Guids that are queued but not yet synced. The value is always an empty string, so the map
     * acts as a concurrent set shared by the caller's thread and the IO worker.
     */
    private val pendingGuids = ConcurrentHashMap<String?, String>()
    /**
     * This is a var because a subject that has completed or failed ignores further onNext calls
     * and has to be replaced.
     */
    private var publishSubject = io.reactivex.subjects.PublishSubject.create<VelviTraNote>()
    private lateinit var velviTraHelper: VelviTraDbHelper

    /**
     * Runs on the IO scheduler once for each emitted note. A sync exception is only logged, so the
     * stream keeps going. The finally block removes the guid in every case, so the pending set can
     * drain to empty.
     */
    private val downloadVelviTraNote: (VelviTraNote) -> Unit = {velviTraNote ->
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "$tag:: start update local note guid is: ${velviTraNote.guid}, thread is: ${Thread.currentThread()}")
        }
        try {
            account.getSessionHelper().syncSingleNote(velviTraNote.guid, session.getVelviTraShareNoteSessionBySpaceId(velviTraNote.spaceId), true, false, false)
        } catch (e:Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "$tag:: update local velviTra note got an exception: $e, guid: ${velviTraNote.guid}")
            }
        } finally {
            pendingGuids.remove(velviTraNote.guid)
            // The last queued co-space note is synced: the open co-space screens reload (on the main thread).
            if (pendingGuids.isEmpty()) io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect { RxBus.getDefault().post(VelviTraNotesSyncDone()) }
        }
    }

    /**
     * Account, session and helper are set before the subscription exists, so the download lambda
     * finds them set when the first note arrives.
     */
    init {
        initialize()
        subscribeDownloads()
    }

    private fun initialize() {
        account = com.evernote.util.AccountUtils.accountManager().account
        val context = Evernote.getAppContext()
        session = EvernoteService.getSession(context,account.accountInfo)
        velviTraHelper = VelviTraDbHelper()
        pendingGuids.clear()
    }

    private fun subscribeDownloads(){
        // The cast lets the typed lambda fit LambdaConsumer. Errors go to RxJava's missing-error
        // handler, and completion and subscription do nothing here.
        publishSubject.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(LambdaConsumer(downloadVelviTraNote as (Any?) -> Any?, 7), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * A null list returns at once. The loop walks over a copy, so changes the caller makes to the
     * list meanwhile do not affect it.
     */
    fun enqueueMissingNotes(list:List<VelviTraNote?>?){
        if (list == null) {
            return
        }
        val copy = ArrayList(list)
        for (note in copy){
            if (note == null || TextUtils.isEmpty(note.guid) || TextUtils.isEmpty(note.spaceId)) {
                continue
            }
            // blockingFirst(false) blocks until the helper's observable gives its first value, and
            // uses false if it completes empty. A true result skips the note. An inactive note is
            // also skipped, while a null active flag lets it through.
            val isOwner = velviTraHelper.deleteRelated(note.spaceId).blockingFirst(false)
            if (isOwner || note.getIsActive() == false) {
                continue
            }
            // put returns the previous value. For example, the same guid queued twice before its
            // sync ends gets non-null the second time and is sent only once.
            val added = pendingGuids.put(note.guid!!, "") == null
            if (!added) {
                continue
            }
            // A subject that has completed, as it does after ensureAccountIsCurrent, or that has
            // errored is swapped for a new one.
            if (!publishSubject.hasComplete()){
                if (publishSubject.hasThrowable()) {
                    publishSubject = io.reactivex.subjects.PublishSubject.create()
                }
            }else{
                publishSubject = io.reactivex.subjects.PublishSubject.create()
            }
            // A new subject has no subscriber yet, so one is attached before emitting; without it
            // the note would be dropped.
            if (!publishSubject.hasObservers()) {
                subscribeDownloads()
            }
            publishSubject.onNext(note)
        }
    }

    companion object{
        /**
         * Built eagerly when the companion loads, so initialize reads whatever account is current
         * at that moment.
         */
        private val INSTANCE = VelviTraNoteSyncManager()

        fun getInstance():VelviTraNoteSyncManager{
            return INSTANCE
        }

        /**
         * Compares the cached userId with the account manager's current one. On a mismatch,
         * completing the subject ends the old download subscription, and initialize reloads the
         * account, session and helper and clears the pending guids.
         */
        fun ensureAccountIsCurrent(manager: VelviTraNoteSyncManager) {
            if (manager.account.userId == com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
                return
            } else {
                if (Log.isLoggable(manager.loggerTag, Log.INFO)) {
                    Log.i(manager.loggerTag, "${manager.tag}:: ensureAccountIsCurrent different user logged in app.")
                }
                manager.publishSubject.onComplete()
                manager.initialize()
                return
            }
        }

        /**
         * Adds rows to the given list and always calls onSuccess, even after an exception, so a
         * failed query yields the rows read before the error.
         */
        fun fetchMissingVelviTraNotes(manager: VelviTraNoteSyncManager, missingSharedNotes: ArrayList<VelviTraNote>, emitter: io.reactivex.SingleEmitter<ArrayList<VelviTraNote>>) {
            var cursor2: Cursor? = null
            try {
                val db: SQLiteDatabase = manager.account.database.readableDatabase
                val selectArgs = arrayOf(manager.account.userId.toString())
                // Co-space notes in spaces owned by other users, joined with their local copy if there is one
                val sql = "SELECT co_space_note.guid AS space_share_note_id , co_space_note" +
                        ".space_id AS space_share_note_space_id , notes.guid AS note_id, notes.usn FROM " +
                        "co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid JOIN co_space " +
                        "ON co_space_note.space_id=co_space.guid WHERE co_space.owner_user_id!=?;"
                cursor2 = db.rawQuery(sql, selectArgs)
                if (cursor2 != null) {
                    if (Log.isLoggable(manager.loggerTag, Log.INFO)) {
                        var logMessage = StringBuilder()
                        logMessage = logMessage.append(manager.tag)
                        logMessage = logMessage.append(":: fetchMissingVelviTraNotes size ")
                        logMessage = logMessage.append(cursor2.getCount()).append(".")
                        Log.i(manager.loggerTag, logMessage.toString())
                    }
                    while (cursor2!!.moveToNext()) {
                        val noteGuid = cursor2.getString(cursor2.getColumnIndex("space_share_note_id"))
                        val noteId = cursor2.getString(cursor2.getColumnIndex("note_id"))
                        // The LEFT JOIN leaves note_id empty when no local note matches. A row is
                        // kept only when it has a co-space guid and no local note.
                        if (TextUtils.isEmpty(noteGuid) || !TextUtils.isEmpty(noteId)) {
                            continue
                        }
                        val spaceGuid = cursor2.getString(cursor2.getColumnIndex("space_share_note_space_id"))
                        missingSharedNotes.add(VelviTraNote(noteGuid, spaceGuid))
                    }
                }
            } catch (e: Exception) {
                if (Log.isLoggable(manager.loggerTag, Log.INFO)) {
                    var logMessage = StringBuilder()
                    logMessage = logMessage.append(manager.tag)
                    logMessage = logMessage.append(":: fetchNoteGuidMissingDownload got an exception: ").append(e).append(".")
                    Log.i(manager.loggerTag, logMessage.toString())
                }
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (null != cursor2) {
                    cursor2.close()
                }
            }
            emitter.onSuccess(missingSharedNotes)
        }
    }
}
