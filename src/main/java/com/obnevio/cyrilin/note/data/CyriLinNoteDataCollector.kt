/*
 * Turns excerpts read from a marker device into Evernote notes and reports each outcome back to
 * the marker. Offline and online excerpt streams from MarkerOfflineAndOnlineDataController both
 * feed handleExcerptData. That call either defers to an open editor, updates the book's active
 * note, or creates a new note; before creating, it fetches book info and re-keys the book on the
 * marker unless the excerpt belongs to the quick-note book. One Mutex is locked with the excerpt
 * as owner before each note write and is released only by the draft save callback or by
 * onExcerptHandleException, so a later excerpt waits at the lock until the previous write
 * finishes. Every reported result goes through notifyMarkerExcerptHandleResult, which also records
 * tracking events.
 */
package com.obnevio.cyrilin.note.data

import android.content.Intent
import com.evernote.Evernote
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import logging3.Timber
import com.obnevio.R
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import com.obnevio.cyrilin.excerpt.event.ExcerptSyncEvent
import com.obnevio.cyrilin.note.CyriLinNoteCreator
import com.obnevio.cyrilin.note.CyriLinNoteUpdater
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.peltelio.note.PelteLioFragment
import flags.FeatureFlags as Feature
import app.cyrilin.CyriLinRepository as ActiveMarkerNotes
import cyrilin.model.CyriLinBook
import app.ble.request.ChangeBookIdInMarkerReq
import app.ble.request.GetBookInfoReq
import sync.CyriLinExcerptHandleResult as ExcerptHandleResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CyriLinNoteDataCollector : KoinComponent {

    companion object{
        @Volatile
        private var instance: CyriLinNoteDataCollector? = null
        /**
         * Double-checked locking: the volatile read skips the monitor once the instance exists,
         * and the second null check inside synchronized keeps two racing callers from creating two
         * collectors.
         */
        fun getInstance(): CyriLinNoteDataCollector {
            return instance ?: synchronized(this) {
                instance ?: CyriLinNoteDataCollector().also { instance = it }
            }
        }

        /**
         * Sends the result to the marker controller and tracks it. For example, an online success
         * on the quick-note book reports the fixed guid, a sync_results label of "1" and a
         * sync_count event, while an offline failure reports activeNoteGuid, label "0" and no
         * sync_count.
         */
        suspend fun notifyMarkerExcerptHandleResult(data: CyriLinExtractData, isOnlineData: Boolean, success: Boolean?, activeNoteGuid: String?) {
            // A null result means the open editor will insert the excerpt itself, so nothing is
            // reported or tracked here.
            if (success == null) {
                Timber.i { "通知marker摘抄数据处理结果为null ignore it" }
                return
            }
            MarkerOfflineAndOnlineDataController.notifyExcerptHandleResult(
                ExcerptHandleResult(
                    result = success,
                    // quick notes report a fixed guid instead of the note's own
                    newBookId = if ((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID)) {
                        "1111-1111-1111-1111"
                    } else {
                        activeNoteGuid
                    }
                )
            )
            CyriLinTrackHelper.track {
                action = "sync_results"
                label = if (success) {
                    "1"
                } else {
                    "0"
                }
            }
            if (isOnlineData) {
                CyriLinTrackHelper.track {
                    action = "sync_count"
                    label = "1"
                }
            }
            Timber.i { "通知marker摘抄数据处理结果:${data.toSimpleString()}=$success" }
        }
    }

    // held from the start of a note write until its save callback or error handling releases it
    private val mutex = Mutex()

    /**
     * Set when the offline collector is launched; while true, later collectOfflineData calls
     * return without launching a second collector.
     */
    private val offlineCollecting = AtomicBoolean(false)

    /**
     * Same guard as offlineCollecting, for the online stream.
     */
    private val onlineCollecting = AtomicBoolean(false)

    private val markerService: MarkerCommandApi by inject()

    /**
     * The flag check and set run under this instance's monitor, so two threads calling at once
     * cannot both pass the check.
     */
    @Synchronized
    fun collectOfflineData() {
        if (offlineCollecting.get()) {
            return
        }
        offlineCollecting.set(true)
        Timber.i { "#####     收集离线数据     #####" }
        // Collection runs on the IO dispatcher in GlobalScope, so this method returns at once and
        // the collector is not bound to any screen's lifecycle.
        GlobalScope.launch(context = Dispatchers.IO) {
            MarkerOfflineAndOnlineDataController.collectOfflineExtractFlow { handleExcerptData(it, false) }
        }
    }

    @Synchronized
    fun collectOnlineData() {
        if (onlineCollecting.get()) {
            return
        }
        onlineCollecting.set(true)
        Timber.i { "#####     收集在线数据     #####" }
        GlobalScope.launch(context = Dispatchers.IO) {
            MarkerOfflineAndOnlineDataController.collectOnlineExtractFlow { handleExcerptData(it, true) }
        }
    }

    /**
     * Entry point for each excerpt from either stream; any throwable from the handling chain is
     * reported as a failure under the excerpt's own book guid instead of escaping into the
     * collector.
     */
    suspend fun handleExcerptData(data: CyriLinExtractData, isOnlineData: Boolean) {
        CyriLinTrackHelper.track {
            action = "receive_data"
            label = if (isOnlineData) "1" else "0"
        }
        Timber.d { "↓↓↓↓↓↓↓↓↓↓ ${if (isOnlineData) {
            "在线"
        } else {
            "离线"
        }}=$data ↓↓↓↓↓↓↓↓↓↓" }
        try {
            handleSyncMarkerData(data, isOnlineData)
        } catch (throwable: Throwable) {
            onExcerptHandleException(data, isOnlineData, data.bookGuid, throwable)
        }
    }

    private suspend fun handleSyncMarkerData(data: CyriLinExtractData, isOnlineData: Boolean) {
        // The first argument is true only for quick-note excerpts; a null or empty result means no
        // note is bound to this book yet.
        val activeNoteGuid = ActiveMarkerNotes.getActiveMakerNoteGuid((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID), data.bookGuid)
        Timber.i { "当前同步marker笔记 isSSC:${(data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID)};guid:$activeNoteGuid" }
        Timber.i { "接收${if (isOnlineData) "在线" else "离线"}摘抄书籍=${data.bookGuid},activeNoteGuid=$activeNoteGuid" }
        if (!activeNoteGuid.isNullOrEmpty()) {
            // When the editor already shows an eligible note for this guid, no lock is taken, and
            // the null result makes notifyMarkerExcerptHandleResult skip reporting.
            if (getActivePelteLioFragment()?.isEligibleForEdit(activeNoteGuid) == true) {
                Timber.i { "已打开笔记详情，依赖于编辑器插入" }
                notifyMarkerExcerptHandleResult(data = data, isOnlineData = isOnlineData, success = null, activeNoteGuid = activeNoteGuid)
                return
            }

            // Locked with the excerpt as owner; the updater's save callback or its error
            // continuation must release it, and until then the next excerpt suspends here or at
            // the lock below.
            mutex.lock(data)
            val updater = CyriLinNoteUpdater(extractData = data, noteGuid = activeNoteGuid)
            // Updates the existing note without requesting a sync; failures reach
            // onExcerptHandleException under the active note guid rather than the book guid.
            updater.save(
                callback = createSaveCallback(data, isOnlineData,false, activeNoteGuid),
                noteUpdaterContinuation = { throwable: Throwable ->
                    onExcerptHandleException(data, isOnlineData, activeNoteGuid, throwable)
                }
            )
            return
        }

        // No active note exists, so a new one is created. The same release rules apply, and if
        // creation throws, handleExcerptData's catch reaches onExcerptHandleException, which frees
        // the lock because this excerpt holds it.
        mutex.lock(data)
        createNoteFromMarker(data, isOnlineData)
    }

    internal suspend fun createNoteFromMarker(data: CyriLinExtractData, isOnlineData: Boolean) {
        // When the excerpt is from the quick-note book (SSC), book data comes from a local title and a fixed cover, and the
        // marker is not asked for book info.
        if ((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID)) {
            createNewNote(
                data,
                isOnlineData,
                CyriLinBook(
                    data.bookGuid,
                    CyriLinAppData(
                        Evernote.getAppContext().resources.getString(R.string.txt_quick_note),
                        "",
                        "",
                        "",
                        "",
                        "https://cdn.obnevio.com/marker/marker_quicknote_cover.png"
                    )
                )
            )
            return
        }
        // For any other book, the marker is asked for the book's details, which become the new
        // note's book data.
        val response = markerService.getBookInfo(GetBookInfoReq(bookId = data.bookGuid))
        val bookInfo = response?.data
        if (response?.success == true && bookInfo != null) {
            createNewNote(data, isOnlineData, book = bookInfo)
        } else {
            // A failed or missing response is reported under the original book guid, using the
            // marker's message or a fixed fallback; that report also releases the lock.
            val errorMsg = response?.errorMsg ?: " markerCommand.getBookInfoFromMarker unkonw exception"
            onExcerptHandleException(data, isOnlineData, data.bookGuid, Exception(errorMsg))
        }
        Timber.i { "从marker获取书籍信息:$response" }
    }

    /**
     * Creates the note under a fresh random guid; its save callback gets requestSync true, so a
     * sync event follows the save.
     */
    private suspend fun createNewNote(data: CyriLinExtractData, isOnlineData: Boolean, book: CyriLinBook) {
        Timber.i { "接收${if (isOnlineData) "在线" else "离线"}书籍不存在=${data.bookGuid}" }
        val newBookGuid = Evernote.randomUuid()
        if ((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID)) {
            CyriLinNoteCreator.QuickNoteBuilder().apply {
                this.setGuid(newBookGuid)
                this.setBookData(book.appData)
                // Always true in this branch, since it is reached only for the quick-note book.
                this.setSSC((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID))
                this.setExtractData(data)
            }.build().createNote(createSaveCallback(data, isOnlineData, true, newBookGuid))
            return
        }
        // Outside the quick-note book case, the marker must accept the new guid as the book id before
        // a note is created with it; if it does not, no note is made and the failure is reported
        // under the old book guid.
        val changeBookIdInMarkerResponse =
            markerService.changeBookIdInMarker(ChangeBookIdInMarkerReq(oldBookId = book.bookId, newBookGuid))
        Timber.i { "更新markers书籍id:${book.bookId} -> $newBookGuid:$changeBookIdInMarkerResponse" }
        if (changeBookIdInMarkerResponse?.success == true) {
            CyriLinNoteCreator.QuickNoteBuilder().apply {
                this.setGuid(newBookGuid)
                this.setBookData(book.appData)
                // Always false here, because quick-note excerpts returned earlier.
                this.setSSC((data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID))
                this.setExtractData(data)
            }.build().createNote(createSaveCallback(data, isOnlineData, true, newBookGuid))
            return
        }
        val errorMsg = changeBookIdInMarkerResponse?.errorMsg
            ?: " markerCommand.changeBookIdInMarker unkonw exception"
        onExcerptHandleException(data, isOnlineData, data.bookGuid, Exception(errorMsg))
    }

    /**
     * Used both to decide whether the editor handles an excerpt and, after a save, whether the
     * user is already viewing the saved note.
     */
    private fun getActivePelteLioFragment(): PelteLioFragment? {
        val activity = AccountUtils.visibility().getCurrentActivity()
        // A fragment is returned only when the current activity is a NewNoteActivity whose main
        // fragment is a PelteLioFragment; otherwise null.
        if (activity is NewNoteActivity && activity.mainFragment is PelteLioFragment) {
            val mainFragment: EvernoteFragment? = activity.mainFragment
            if (mainFragment is PelteLioFragment) {
                return mainFragment
            }
        }
        return null
    }

    /**
     * Reports the failure before releasing the lock, so the next excerpt cannot start until the
     * marker has been told. The holdsLock check leaves the mutex alone when this excerpt never
     * locked it, for example after a failed note lookup, even if another excerpt holds it.
     */
    internal suspend fun onExcerptHandleException(data: CyriLinExtractData, isOnlineData: Boolean, noteGuid: String?, throwable: Throwable) {
        notifyMarkerExcerptHandleResult(data = data, isOnlineData = isOnlineData, success = false, activeNoteGuid = noteGuid)
        if (mutex.holdsLock(data)) {
            mutex.unlock(data)
        }
        Timber.e(throwable) { "处理摘抄数据异常:${data.toSimpleString()}" }
    }

    /**
     * The returned callback runs once a note draft is saved: it opens the note for online data,
     * optionally requests a sync, reports success and releases the mutex last.
     */
    private fun createSaveCallback(data: CyriLinExtractData, isOnlineData: Boolean, requestSync: Boolean, noteGuid: String): DraftSaver.SaveCallback {
        return DraftSaver.SaveCallback {
            Timber.i { "保存笔记draft成功:$noteGuid" }
            if (isOnlineData) {
                // Navigation errors are only logged, so the sync request, the success report and
                // the unlock below still run.
                try {
                    val fragment = getActivePelteLioFragment()
                    // Navigation is skipped when the open editor already shows this note.
                    if (fragment == null || !fragment.isCurrentBlock(noteGuid)) {
                        val activity = AccountUtils.visibility().getCurrentActivity()
                        if (activity != null) {
                            var intent = AccountUtils.accountManager().currentAccount().getUiHelper().getViewNoteIntent(noteGuid, true)
                            // Fallback when the account's UI helper returns no intent: an explicit
                            // VIEW_NOTE intent to the feature's note activity carrying the guid,
                            // with CLEAR_TOP so activities above an existing instance of it are
                            // cleared.
                            if (intent == null) {
                                intent = Intent()
                                intent.action = "com.obnevio.action.VIEW_NOTE"
                                intent.setClass(activity, Feature.NoteActivityProvider.getActivityClass())
                                intent.putExtra("note_guid", noteGuid)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            // Marks the launch as coming from online marker data, whichever way
                            // the intent was built.
                            intent.putExtra("EXTRA_FROM_CYRILIN_ONLINE_DATA", true)
                            activity.startActivity(intent)
                            Timber.i { "跳转笔记详情：$noteGuid" }
                        }
                    }
                } catch (throwable: Throwable) {
                    Timber.e(throwable) { "跳转笔记详情异常：$noteGuid" }
                }
            }
            // Only newly created notes request a sync; updates of an active note pass false.
            if (requestSync) {
                ExcerptSyncEvent().sendEvent()
            }

            // The callback is not a suspend function, so runBlocking holds its thread until the
            // success report has been sent.
            runBlocking {
                notifyMarkerExcerptHandleResult(
                    data = data,
                    isOnlineData = isOnlineData,
                    success = true,
                    activeNoteGuid = noteGuid
                )
            }

            // Released without an owner argument and as the last step, so the next waiting excerpt
            // starts only after this one's success has been reported.
            mutex.unlock()
            Timber.i { "SaveCallback执行完成:${data.toSimpleString()}" }
        }
    }
}
