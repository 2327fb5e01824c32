/*
 * Runs server-side abstract generation for clipped notes through one process-wide instance from
 * getInstance. generateAbstractsForNotes takes requests from AbstractRequestManager and skips
 * notes whose guid is already in pendingNoteGuids. For each remaining clip it looks up a shard id,
 * then posts a summary request whose result reaches AbstractGenerationCallback. Success drops the
 * guid from pendingNoteGuids. Failure starts a DraftNoteEditor for the note on the single
 * scheduler, and DraftSaveCallback clears the guid if that draft reports an error. Every read or
 * write of pendingNoteGuids holds lock, since Rx schedulers and callbacks touch it.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.clipper.ClipItem
import com.evernote.markup.tasks.CreatePdfTask
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.util.AccountUtils
import interceptor.AppEventBusHolder as HttpManager
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * Manager class for abstract generation.
 */
class AbstractGenerationManager private constructor() : AnkoLogger {

    /**
     * Guids of notes with a request in flight; a guid stays here until one of these removes it:
     * success, a shard-id error, a throwing editor start, or DraftSaveCallback.onError.
     */
    internal val pendingNoteGuids = ArrayList<String>()
    /**
     * Monitor shared with DraftSaveCallback, which also locks it before changing pendingNoteGuids.
     */
    internal val lock = Any()

    companion object {
        private val instance = AbstractGenerationManager()

        @JvmStatic
        fun getInstance(): AbstractGenerationManager {
            return instance
        }
    }

    /**
     * Bridges the summary response to handleAbstractResult: onHtml carries a failure reason,
     * onDone reports success.
     */
    private class AbstractGenerationCallback internal constructor(private val owner: AbstractGenerationManager, private val account: Account2, private val clipInfo: ClipItem) : SummaryHtmlBuilder.SummaryCallback {

        override fun onHtml(reason: String) {
            if (Log.isLoggable(owner.loggerTag, Log.INFO)) {
                Log.i(owner.loggerTag, "Failed to generate abstract for note ${clipInfo.guid}, reason: $reason")
            }
            owner.handleAbstractResult(false, account, clipInfo)
        }

        override fun onDone() {
            if (Log.isLoggable(owner.loggerTag, Log.INFO)) {
                Log.i(owner.loggerTag, "Generate abstract for note ${clipInfo.guid} successfully!")
            }
            owner.handleAbstractResult(true, account, clipInfo)
        }
    }

    private fun handleAbstractResult(status: Boolean, account: Account2, clipInfo: ClipItem) {
        if (!status) {
            // A failed request keeps the guid pending; generateAbstract then starts a draft editor
            // for the note on the single scheduler.
            val callable = Callable { generateAbstract(clipInfo, account) }
            Observable.fromCallable(callable)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        } else {
            synchronized(lock) { pendingNoteGuids.remove(clipInfo.guid) }
        }
    }

    private fun generateAbstract(clipInfo: ClipItem, account: Account2): Any {
        return try {
            val guid = clipInfo.guid
            val isLinked = account.uiHelper.isLinked(guid)
            val notebookGuid = account.uiHelper.getNotebookGuidForNote(guid, isLinked)
            val noteState = account.uiHelper.getNoteState(guid)
            val editor = DraftNoteEditor(Evernote.getAppContext(), guid, notebookGuid, isLinked, noteState, DraftSaveCallback(this, clipInfo), account)
            editor.start()

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "finish generating abstract for note ${clipInfo.title}, ${clipInfo.guid}")
            }
            Unit
        } catch (e: Exception) {
            // A thrown exception clears the guid here; once the editor has started, clearing is
            // left to DraftSaveCallback.
            CreatePdfTask.logError(this, "postAbstractGeneration failed", e)
            synchronized(lock) { pendingNoteGuids.remove(clipInfo.guid) }
        }
    }

    fun generateAbstractsForNotes(account: Account2) {
        try {
            var retrievedClips = AbstractRequestManager.getInstance()
                    .getRequests(account)

            // Drops clips already in flight. Example: pending [A] and retrieved [A, B] leave only
            // B; if A appears twice, firstOrNull removes only the first copy.
            synchronized(lock) {
                pendingNoteGuids.forEach {
                    val clip = retrievedClips.firstOrNull { clip -> clip.guid == it }
                    if (clip != null) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "${clip.guid} is being processed, so no need to process it, remove it from list.")
                        }

                        retrievedClips.remove(clip)
                    }
                }
            }

            if (retrievedClips.isEmpty()) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "no abstract requests, quit abstract generation.")
                }
                return
            } else if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "abstract generation task requested for account: ${account.accountId}")
            }

            retrievedClips.forEach {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "start generating abstract for note ${it.title}, ${it.guid}")
                }

                // The guid is marked pending before the asynchronous shard lookup, so a second
                // call made meanwhile skips this clip.
                synchronized(lock) { pendingNoteGuids.add(it.guid) }

                // ShardIdSubscriber runs on the single scheduler and the request is built on the
                // main thread; a lookup error only logs and clears the guid, with no retry.
                Observable.create<Any?>(ShardIdSubscriber(it.guid, account))
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ shard ->
                            // request the abstract from network
                            var shareKey: String? = null
                            val linkedNotebookGuid = it.linkedNotebookGuid
                            // Only clips in a linked notebook get a share key, read from that
                            // notebook's record; it stays null if no record is found.
                            if (linkedNotebookGuid != null) {
                                val record = account.noteStoreProvider.getNotebookRecord(linkedNotebookGuid)
                                shareKey = record?.shareKey
                            }

                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                // The share key is masked as *** so its value stays out of the
                                // log.
                                Log.i(loggerTag, "generateAbstractForNote ${it.guid}, shard: $shard, shareKey: ${if (shareKey != null) "***" else null}")
                            }

                            // a not logged in account reports the failure and sends no request
                            val callback = AbstractGenerationCallback(this, account, it)
                            val genid = it.guid
                            // Usability, auth token and service URL all come from the default
                            // account, not from the account the clips were fetched for.
                            if (!AccountUtils.defaultAccount().isUsable) {
                                callback.onHtml("{note_abstract_generator_}account_not_loggedin")
                                return@subscribe
                            }

                            val builder = HttpManager.getInstance().newRequest()
                            builder.tag("y")
                            builder.addHeader("auth", AccountUtils.defaultAccount().authToken)
                            builder.url(AccountUtils.defaultAccount().accountInfo.serviceUrl + "/third/ast/client/summary/generateSummary")
                            builder.json(true)

                            val json = JSONObject()
                            json.put("noteGuid", genid)
                            json.put("shardId", shard)
                            // With a null shareKey, org.json's put removes the name, so the body
                            // then leaves shareKeyOrGlobalId out.
                            json.put("shareKeyOrGlobalId", shareKey)
                            builder.body(json.toString())
                            // SummaryResponseHandler reports through callback, which leads back to
                            // handleAbstractResult.
                            builder.execute(SummaryResponseHandler(callback, genid))
                        }, { _ ->
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "unable to generate abstract for note ${it.guid} as shard id could not be retrieved.")
                            }
                            synchronized(lock) { pendingNoteGuids.remove(it.guid) }
                        })
            }
        } catch (e: Exception) {
            // An exception only logs and ends the batch; guids added before it stay pending.
            CreatePdfTask.logError(this, "generateAbstractsForNotesIfNeeded failed", e)
        }
    }
}
