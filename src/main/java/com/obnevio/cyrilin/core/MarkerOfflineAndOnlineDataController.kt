/*
 * Coordinates excerpt data between a marker device, reached through MarkerCommandApi, and the
 * account's local marker notes. startHandleOfflineData drives an offline sync in order. It reads
 * the marker's unsynced count and finds local books whose app data differ from the marker's. It
 * pushes those, resolves marker books with no local note, and then drains every unsynced book
 * oldest excerpt first. Each excerpt goes through notifyNewDataComingWithBookIdThenDelete. That
 * method emits the excerpt on the online or offline shared flow, waits on a rendezvous channel
 * until a collector answers through notifyExcerptHandleResult, and deletes the excerpt from the
 * marker only when the answer is true. Progress lives in a state flow and is announced as start,
 * progress and end events. Online excerpts that arrive during a sync are queued and replayed once
 * it ends.
 */
package com.obnevio.cyrilin.core

import android.text.TextUtils
import broadcast.ContentClass
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.yield
import logging3.Timber as Logger
import cyrilin.model.CyriLinBook
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.cyrilin.CyriLinRepository
import app.ble.request.BleRequest
import app.ble.request.Priority
import com.evernote.util.AccountUtils.accountManager
import app.ble.request.DeleteAllExcerptsFromBookReq
import app.ble.request.DeleteNewestExcerptReq
import app.ble.request.DeleteOldestExcerptReq
import app.ble.request.GetAllBookIdListReq
import app.ble.request.GetBookInfoReq
import app.ble.request.GetNewestExcerptAsAItemReq
import app.ble.request.GetOldestExcerptAsAItemReq
import app.ble.request.GetUnSyncedBookIdListReq
import app.ble.request.GetUnSyncedNumberReq
import app.ble.request.SetMarkerSyncStatusReq
import app.ble.request.SyncBookInfoReq
import app.rpc.responses.BaseResponse
import sync.CyriLinExcerptHandleResult as ExcerptHandleResult
import sync.CyriLinLocalNote as LocalNote
import sync.SyncState
import sync.CyriLinSyncState as SyncStatus
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.coroutineContext

/**
 * A singleton, so its flows, mutex, result channel and queue are shared by every caller in the
 * process. Each excerpt emitted on an extract flow is paired with one receive on the result
 * channel, so a collector must answer each excerpt with one notifyExcerptHandleResult call.
 */
object MarkerOfflineAndOnlineDataController : KoinComponent {
    /**
     * Koin's inject delegate resolves lazily on first use, so Koin must be started before any
     * method here talks to the marker.
     */
    private val markerClient by inject<MarkerCommandApi>()

    /**
     * With no replay and no buffer, emit suspends until the current collectors take the value.
     * With no collector the value is dropped, which is why the sender checks subscriptionCount
     * before emitting.
     */
    private val innerMarkerOnlineNewDataComingFlow = MutableSharedFlow<CyriLinExtractData>()
    private val onlineExtractFlow =
        innerMarkerOnlineNewDataComingFlow.asSharedFlow()

    /**
     * Offline counterpart of the online flow, with the same no-buffer emit behaviour and the same
     * subscriptionCount check before emitting.
     */
    private val innerMarkerOfflineDataComingFlow = MutableSharedFlow<CyriLinExtractData>()
    private val offlineExtractFlow =
        innerMarkerOfflineDataComingFlow.asSharedFlow()

    //协程锁（锁的是一条批注的处理，不是一个笔记本！！！）
    private val excerptMutex by lazy { Mutex() }

    //同步原始数据流
    //初始状态
    private val initialSyncState = SyncStatus(false, 0L, 0L, 0, 0)
    /**
     * isSyncing is true only while startHandleOfflineData runs, and the online path reads it to
     * decide whether to queue. totalExcerptNumbersInSync holds the count taken at sync start, and
     * currentUnSyncedTotalExcerptNumbers holds what the marker last reported as remaining.
     */
    private val innerSyncStateFlow = MutableStateFlow(initialSyncState)
    /**
     * With replay 0, a late collector sees no earlier events. The very large extra buffer with
     * DROP_OLDEST lets tryEmit always succeed without suspending, so a slow collector loses the
     * oldest events instead of stalling the sync.
     */
    private val innerSyncEventFlow =
        MutableSharedFlow<SyncState>(
            replay = 0,
            extraBufferCapacity = Int.MAX_VALUE,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    /**
     * These are read-only views: syncEventFlow carries SyncStart, SyncProgress and SyncEnd events,
     * while syncStateFlow always exposes the latest counters.
     */
    val syncEventFlow = innerSyncEventFlow.asSharedFlow()
    val syncStateFlow = innerSyncStateFlow.asStateFlow()

    //批注处理结果通道
    private val excerptResultChannel = Channel<ExcerptHandleResult>(
        capacity = Channel.RENDEZVOUS,
        onBufferOverflow = BufferOverflow.SUSPEND,
        onUndeliveredElement = {
            if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "eaten an undeliveredElement: $it")
        }
    )

    //缓存queue
    private val cachedExcerptQueue by lazy { ConcurrentLinkedQueue<CyriLinExtractData>() }


    /**
     * A shared flow never completes, so this suspends for as long as the caller's coroutine lives.
     * While it runs, it counts as a subscriber, and only then are offline excerpts emitted instead
     * of being returned as result null.
     */
    suspend fun collectOfflineExtractFlow(action: suspend (CyriLinExtractData) -> Unit) {
        offlineExtractFlow.collect {
            action(it)
        }
    }

    /**
     * While a sync is running, online excerpts are queued rather than emitted, so this action only
     * sees them after startHandleOfflineData replays the queue.
     */
    suspend fun collectOnlineExtractFlow(action: suspend (CyriLinExtractData) -> Unit) {
        onlineExtractFlow.collect {
            action(it)
        }
    }

    /**
     * Returns one LocalNote per marker-class note in the current account, ordered by update date.
     * isSsc marks the notes whose source is the fixed ssc source string.
     */
    private fun loadLocalMarkerNoteInfos(): List<LocalNote> {
        // load notInTrash notes by NoteContentClass(MARKER)
        val account = accountManager().account
        // These selections exclude conflict copies, deleted notes and restricted notes. A marker
        // book that matches only such a note therefore counts as missing locally in
        // syncLocalDataToMarker.
        val noteQueryBuilder =
            NoteQueryBuilder(account).apply {
                setContentClasses(ContentClass.MARKER)
                addSelection("conflict_guid is NULL")
                addSelection("deleted=0")
                addSelection("note_restrictions=0")
            }
        val cursor =
            NoteListCursor(
                account,
                1,
                NoteListCursor.SortOrder.BY_DATE_UPDATED_91,
                noteQueryBuilder
            )
        // Rows are read by index after refresh, and the cursor is closed only after every guid and
        // source has been copied into the list.
        cursor.refresh()
        val localMarkerNoteIds = mutableListOf<LocalNote>()
        for (i in 0..<cursor.count) {
            val guid = cursor.getGuid(i)
            // TextUtils.equals also accepts a null source and returns false for it, so a note with
            // no source is treated as a normal book.
            val isSsc = TextUtils.equals(
                "obnevio.marker.ssc",
                cursor.getSource(i)
            )
            localMarkerNoteIds += LocalNote(guid, isSsc)
        }
        cursor.close()
        return localMarkerNoteIds
    }

    /**
     * Returns the non-SSC local notes whose local app data differ from the app data the marker
     * reports. Each is wrapped as a CyriLinBook carrying the local value, ready to be pushed.
     * Example: three local notes, one SSC, one matching and one differing, yield a list of one.
     */
    private suspend fun getLocalTotalNeedsSyncedBooks(localMarkerNoteIds: List<LocalNote>): List<CyriLinBook> {
        val localTotalNeedsSyncedBooks = mutableListOf<CyriLinBook>()
        val account = accountManager().account
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "localMarkerNoteIds = $localMarkerNoteIds")
        for (localNote in localMarkerNoteIds) {
            if (localNote.isSSC) {
                continue //ignore the ssc
            }
            val markerBookInfoFromLocal = with(CyriLinRepository) { account.getNoteAppData(
                localNote.markerNoteId,
                false
            ) }
            val markerGetBookInfoRsp = markerClient.getBookInfo(
                GetBookInfoReq(localNote.markerNoteId)
            )
            // A failed or absent response leaves this null, and the book is then skipped instead
            // of pushed, because there is nothing to compare against.
            var markerBookInfoFromMarker =
                if (markerGetBookInfoRsp?.success == true) markerGetBookInfoRsp.data else null
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "markerBookInfoFromLocal = $markerBookInfoFromLocal, markerBookInfoFromMarker = $markerBookInfoFromMarker")
            if (markerBookInfoFromMarker == null) {
                if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "markerBookInfoFromMarker is null, skip it(${localNote.markerNoteId}) to marker")
                continue
            }
            // The comparison uses equals, so a null local value against a non-null marker value
            // also counts as a mismatch.
            if (markerBookInfoFromLocal != markerBookInfoFromMarker.appData) {
                localTotalNeedsSyncedBooks.add(
                    CyriLinBook(
                        localNote.markerNoteId,
                        markerBookInfoFromLocal
                    )
                )
            }
            // Yielding between per-book marker round trips lets cancellation and other coroutines
            // run during a long list.
            yield()
        }
        return localTotalNeedsSyncedBooks
    }

    /**
     * Called after each handled excerpt. It refreshes the remaining excerpt count from the marker,
     * stores it and emits SyncProgress. Because the defaults read the current state, a call with
     * no arguments keeps the book numbers unchanged.
     */
    private suspend fun notifyCurrentSyncProgressingTotalNumbers(
        totalBookNumbers: Int = innerSyncStateFlow.value.totalBookNumbers,
        currentUnSyncedBookNumbers: Int = innerSyncStateFlow.value.currentUnSyncedBookNumbers
    ) {
        val currentSyncStatus = innerSyncStateFlow.value
        //当前未同步有关批注状态
        val markerGetUnSyncedNumberRsp =
            markerClient.getUnSyncedNumber(GetUnSyncedNumberReq())
        // When the marker gives no response or no number, the last known remaining count is kept.
        val currentUnSyncedTotalExcerptNumbers =
            markerGetUnSyncedNumberRsp?.unSyncedNumber ?: innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers
        // The sync-start total is kept once it is non-zero; only a total still at 0 takes the
        // previous remaining count. Example: total 0, previous remaining 5 and a marker report of
        // 3 give total 5, remaining 3, and SyncProgress(5, 3, books...).
        val totalExcerptNumbersInSync =
            innerSyncStateFlow.value.totalExcerptNumbersInSync.takeIf { it != 0L } ?: innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers
        innerSyncStateFlow.value = currentSyncStatus.copy(
            totalExcerptNumbersInSync = totalExcerptNumbersInSync,
            currentUnSyncedTotalExcerptNumbers = currentUnSyncedTotalExcerptNumbers,
            totalBookNumbers = totalBookNumbers,
            currentUnSyncedBookNumbers = currentUnSyncedBookNumbers
        )

        //推送同步进度消息
        innerSyncEventFlow.tryEmit(
            SyncState.SyncProgress(
                syncStateFlow.value.totalExcerptNumbersInSync,
                syncStateFlow.value.currentUnSyncedTotalExcerptNumbers,
                totalBookNumbers,
                currentUnSyncedBookNumbers
            )
        )
    }

    /**
     * 以本地为基准覆盖更新marker上的书本信息，再处理marker上有而本地没有的书本
     */
    private suspend fun syncLocalDataToMarker(
        localNotes: List<LocalNote>,
        localTotalNeedsSyncedBooks: List<CyriLinBook>,
    ) {
        //以evermarker 本地为基准  ---------》  覆盖更新到MARKER
        //1.覆盖更新不一致的书的bookinfo
        for (localTotalNeedsSyncedBook in localTotalNeedsSyncedBooks) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "syncLocalDataToMarker localTotalNeedsSyncedBook = $localTotalNeedsSyncedBook")

            val bookInfo = CyriLinBook(bookId = localTotalNeedsSyncedBook.bookId, appData = localTotalNeedsSyncedBook.appData)
            // Each mismatched book is pushed with up to three tries, and only a success lowers the
            // remaining book count. Example: with two books and a state of 2, the count falls to 1
            // and then 0. A book that fails all three tries leaves 1, and SyncEnd later reports
            // failure.
            syncBooInfoToMarkerWithRetry(bookInfo, 3).also {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "syncBooInfoToMarkerWithRetryResult = $it")
                if (it) {
                    val totalBookSize = localTotalNeedsSyncedBooks.size
                    // coerceAtLeast(0) keeps the count from going negative if more pushes succeed
                    // than the state counted at start.
                    val currentUnSyncedBookSize = (innerSyncStateFlow.value.currentUnSyncedBookNumbers - 1).coerceAtLeast(0)
                    // The remaining excerpt count is left untouched here; only the book counters
                    // and the fallback total change.
                    innerSyncStateFlow.value = innerSyncStateFlow.value.copy(
                        totalExcerptNumbersInSync = innerSyncStateFlow.value.totalExcerptNumbersInSync.takeIf { number -> number != 0L }
                            ?: innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers,
                        totalBookNumbers = totalBookSize,
                        currentUnSyncedBookNumbers = currentUnSyncedBookSize
                    )
                    innerSyncEventFlow.tryEmit(
                        SyncState.SyncProgress(
                            innerSyncStateFlow.value.totalExcerptNumbersInSync,
                            innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers,
                            totalBookSize,
                            currentUnSyncedBookSize
                        )
                    )
                }
            }

            // The yield sits between pushes, so a cancelled sync stops before the next marker
            // call.
            yield()
        }


        //2. marker 上有、本地没有的书本：有批注则通知处理，没有批注则删除
        val markerGetAllBookIdListRsp =
            markerClient.getAllBookIdList(GetAllBookIdListReq())
        // A failed or missing response ends this step with no error; the book info already pushed
        // in step one stays in place.
        val allBookIdListAsABook = markerGetAllBookIdListRsp?.bookIdList
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "all bookIdList in marker:$allBookIdListAsABook")
        if (allBookIdListAsABook == null) {
            return
        }
        // Every marker book id is checked. The fixed SSC id is skipped, and a book matched by any
        // local note, SSC notes included since localNotes is unfiltered, is left alone.
        for (markerBookId in allBookIdListAsABook) {
            //skip if bookid is SSC.
            if (markerBookId == "1111-1111-1111-1111") {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "markerBookId = $markerBookId is SSC, skip this check/delete/restore logic")
                continue
            }
            val stillExistedLocalNote = localNotes.firstOrNull { it.markerNoteId == markerBookId }
            // For a marker book with no local note, the loop hands its excerpts oldest first to
            // the offline collector. Once the marker reports success with no excerpt left, all
            // excerpts of the book are deleted.
            if (stillExistedLocalNote == null) {
                var currentBookId = markerBookId
                while (true) {
                    // The oldest excerpt is re-read on every pass, because a handled excerpt has
                    // already been deleted by the notify call, so the next read returns the next
                    // oldest.
                    val getOldestExcerptRsp = markerClient.getOldestExcerptAsAItem(
                        GetOldestExcerptAsAItemReq(
                            bookId = currentBookId,
                        )
                    )
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "local($currentBookId) vs remote($getOldestExcerptRsp)")

                    //正常返回且book下面没有一条批注时可以删除
                    val canDelete = getOldestExcerptRsp?.success == true && getOldestExcerptRsp.markerExcerpt == null
                    // The three branches below are exclusive. Success with an excerpt is handled,
                    // success with no excerpt is deleted, and any failed query leaves the book.
                    val oldestExcerpt = if (getOldestExcerptRsp?.success == true) getOldestExcerptRsp.markerExcerpt else null
                    if (oldestExcerpt != null && !canDelete) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "markerBookId = $currentBookId, has excerpt, can not delete")
                        // The excerpt is passed in, so the notify call neither fetches again nor
                        // locks excerptMutex for it.
                        val notifyResultTemp = notifyNewDataComingWithBookIdThenDelete(
                            bookId = currentBookId,
                            isOnline = false,
                            newExcerptData = oldestExcerpt
                        )
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "notifyResult = $notifyResultTemp")
                        notifyCurrentSyncProgressingTotalNumbers()
                        // handled=null or false means this excerpt was not taken now, so the book
                        // stays on the marker. Otherwise the loop reads the next oldest excerpt,
                        // because a handled one was already deleted.
                        if (notifyResultTemp.result != true) {
                            break
                        }
                        currentBookId = notifyResultTemp.newBookId ?: markerBookId
                    } else if (canDelete) {
                        if (markerBookId != "1111-1111-1111-1111") {
                            if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "markerBookId = $markerBookId, no excerpt, can delete")
                            // The delete result is only logged; a failed delete is not retried
                            // here.
                            val deleteBookRsp = markerClient.deleteAllExcerptsFromBook(DeleteAllExcerptsFromBookReq(markerBookId))
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "deleteBookRsp = $deleteBookRsp for $markerBookId")
                        } else {
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "markerBookId = $markerBookId is SSC, can not delete")
                        }
                        break
                    } else {
                        // A failed query leaves this book on the marker and moves to the next one.
                        if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "markerBookId = $markerBookId not meet condition, skip delete")
                        break
                    }
                    yield()
                }
            } else {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "bookId($markerBookId) already exist in local, skip delete logics")
            }
            yield()
        }
    }

    /**
     * Passes a collector's verdict to the notifyNewDataComingWithBookIdThenDelete call waiting in
     * receive. The channel is rendezvous, so this suspends until that receive happens. Called when
     * nobody is waiting, it stays suspended and its value goes to the next excerpt's wait.
     */
    suspend fun notifyExcerptHandleResult(excerptHandleResult: ExcerptHandleResult) {
        val logContent = "notifyExcerptHandleResult-->: $excerptHandleResult"
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
            "【CyriLin】【BLE】 $logContent")
        excerptResultChannel.send(excerptHandleResult)
    }


    /**
     * Runs one excerpt through the pipeline: fetch it if not given, emit it, wait for the
     * collector's answer, and delete it from the marker on true. Returns result null when nothing
     * was delivered (empty book, queued during sync, no collector), and false when the fetch gave
     * nothing or a step threw. Otherwise it returns the collector's result.
     */
    suspend fun notifyNewDataComingWithBookIdThenDelete(
        bookId: String,
        isOnline: Boolean,
        newExcerptData: CyriLinExtractData?
    ): ExcerptHandleResult {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
            "notifyNewDataComingWithBookId bookId = $bookId, isOnline = $isOnline, " + "newExcerptData = $newExcerptData"
        )

        //拿到批注，离线时lock 锁
        var tempExcerptData = newExcerptData
        // isEmptyExcerpt tells a successful empty fetch, which returns result null and stops
        // callers' loops, apart from a failed fetch, which leaves the data null and returns false.
        var isEmptyExcerpt = false
        if (tempExcerptData == null) {
            val excerptItemRsp: BaseResponse?
            if (isOnline) {
                val markerGetNewestExcerptRsp =
                    markerClient.getNewestExcerptAsAItem(
                        GetNewestExcerptAsAItemReq(
                            bookId = bookId
                        )
                    )
                isEmptyExcerpt = markerGetNewestExcerptRsp?.success == true && markerGetNewestExcerptRsp.markerExcerpt == null
                tempExcerptData = markerGetNewestExcerptRsp?.markerExcerpt
                excerptItemRsp = markerGetNewestExcerptRsp
            } else {
                // Offline fetches take excerptMutex, so only one fetched offline excerpt is
                // handled and deleted at a time. The lock is held through the collector's answer
                // and the delete, and is released before either return below. Mutex is not
                // reentrant, so a second offline fetch suspends here.
                excerptMutex.lock()
                val markerGetOldestExcerptRsp =
                    markerClient.getOldestExcerptAsAItem(
                        GetOldestExcerptAsAItemReq(
                            bookId = bookId
                        )
                    )
                isEmptyExcerpt = markerGetOldestExcerptRsp?.success == true && markerGetOldestExcerptRsp.markerExcerpt == null
                tempExcerptData = markerGetOldestExcerptRsp?.markerExcerpt
                excerptItemRsp = markerGetOldestExcerptRsp
            }
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "excerptItemRsp = $excerptItemRsp")
        }
        if (isEmptyExcerpt) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "notifyNewDataComingWithBookId bookId = $bookId with empty excerpt")
            // Mutex.unlock throws when the mutex is not locked, so the unlock is wrapped to keep
            // that from escaping the empty-excerpt return.
            runCatching {
                if (excerptMutex.isLocked && !isOnline) {
                    excerptMutex.unlock()
                }
            }
            return ExcerptHandleResult(result = null)
        }

        val result = runCatching {
            if (tempExcerptData == null) {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "tempExcerptData is null")
                return@runCatching ExcerptHandleResult(result = false)
            }
            //发送到对应的dataflow
            if (Logger.isLoggable(3, null))
                Logger.log(3, null, null, "send excerpt to out: isOnline: $isOnline, excerpt: ${tempExcerptData.toSimpleString()}")

            // An online excerpt arriving during a sync is kept with its own bookGuid in the queue,
            // and startHandleOfflineData replays it once the sync ends.
            if (isOnline) {
                // 如果正在同步，放入缓存queue等待下次处理
                if (innerSyncStateFlow.value.isSyncing) {
                    if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "marker is syncing, skip it AND put it to queue for next chance")
                    cachedExcerptQueue += tempExcerptData
                    return@runCatching ExcerptHandleResult(result = null)
                }
                // The subscriber check matters because an emit with no collector returns at once,
                // and the receive below would then wait for a result nobody sends.
                if (innerMarkerOnlineNewDataComingFlow.subscriptionCount.value == 0) {
                    if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "no observer found for innerMarkerOnlineNewDataComingFlow, skip it")
                    return@runCatching ExcerptHandleResult(result = null)
                }
                innerMarkerOnlineNewDataComingFlow.emit(tempExcerptData)
            } else {
                if (innerMarkerOfflineDataComingFlow.subscriptionCount.value == 0) {
                    if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "no observer found for innerMarkerOfflineDataComingFlow, skip it")
                    return@runCatching ExcerptHandleResult(result = null)
                }
                innerMarkerOfflineDataComingFlow.emit(tempExcerptData)
            }
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "excerpt has been posted, waiting result")
            // This suspends with no timeout until a collector calls notifyExcerptHandleResult, so
            // an unanswered excerpt keeps this call waiting, and for offline fetches it keeps the
            // mutex held as well.
            val excerptHandleResult = excerptResultChannel.receive()
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "excerptHandleResult = $excerptHandleResult")
            if (excerptHandleResult.result != true) {
                return@runCatching excerptHandleResult
            }
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
                "delete excerpt from marker(${excerptHandleResult.newBookId ?: bookId}): isOnline: $isOnline, excerpt: ${tempExcerptData.toSimpleString()}")
            //处理完成后从marker删除该批注，失败则每秒重试
            do {
                // The delete targets newBookId when the collector moved the excerpt, and the
                // original book otherwise. Online deletes the newest excerpt by this excerpt's
                // time, while offline deletes whatever the marker holds as oldest in that book.
                // Failures are retried every second with no limit.
                val deleteExcerptRsp: BaseResponse? = if (isOnline) {
                    markerClient.deleteNewestExcerpt(
                        DeleteNewestExcerptReq(excerptHandleResult.newBookId ?: bookId, tempExcerptData.time)
                    )
                } else {
                    markerClient.deleteOldestExcerpt(
                        DeleteOldestExcerptReq(excerptHandleResult.newBookId ?: bookId)
                    )
                }
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "deleteExcerptRsp = $deleteExcerptRsp")
                if (deleteExcerptRsp?.success == true) {
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "deleteExcerptRsp success")
                } else {
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "deleteExcerptRsp failed")
                    delay(1000)
                }
            } while (deleteExcerptRsp?.success != true)
            excerptHandleResult
        }
        // Any exception from emit, receive or delete is logged here and turned into result false.
        result.exceptionOrNull()?.let {
            if (Logger.isLoggable(6, null)) Logger.log(6, null, it, "notifyNewDataComingWithBookId bookId = $bookId failed, error = $it")
        }
        val excerptHandleResult = result.getOrNull() ?: ExcerptHandleResult(result = false)
        runCatching {
            if (excerptMutex.isLocked && !isOnline) {
                excerptMutex.unlock()
            }
        }
        return excerptHandleResult
    }

    /**
     * ---------------------------------------离线数据操作机制--start
     */
    suspend fun startHandleOfflineData() {
        // Runs one full offline sync in the caller's coroutine after the marker connects.
        // syncResult is true only when every step inside completes; a failed count or book-list
        // query throws and yields false. The cleanup after the block always resets the state and
        // emits SyncEnd.
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "startHandleOfflineData after connected with the marker")
        val syncResult = runCatching {
            //读取当前需要同步（远端同步倒app的数据）
            val markerGetUnSyncedNumberRsp =
                markerClient.getUnSyncedNumber(GetUnSyncedNumberReq())
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "unSyncedNumberRsp = $markerGetUnSyncedNumberRsp")
            if (markerGetUnSyncedNumberRsp?.success != true) {
                if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "failed to get unSyncedNumber")
                throw IllegalStateException("failed to get unSyncedNumber")
            }

            //读取本地
            val localMarkerNoteIds = loadLocalMarkerNoteInfos()
            //待同步列表
            val localTotalNeedsSyncedBooks = getLocalTotalNeedsSyncedBooks(localMarkerNoteIds)

            //周知订阅者
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
                "localTotalMarkerSize = ${localMarkerNoteIds.size}, localTotalNeedsSyncedBooks = $localTotalNeedsSyncedBooks")
            // The initial unsynced count becomes both the total and the remaining count. Example:
            // the marker reports 12 and two books mismatch, giving SyncStart(12, 12, 2, 2).
            val currentUnSyncedTotalExcerptNumbers = markerGetUnSyncedNumberRsp.unSyncedNumber
                ?: 0L
            innerSyncStateFlow.value = initialSyncState.copy(
                isSyncing = true,
                totalExcerptNumbersInSync = currentUnSyncedTotalExcerptNumbers,
                currentUnSyncedTotalExcerptNumbers = currentUnSyncedTotalExcerptNumbers,
                totalBookNumbers = localTotalNeedsSyncedBooks.size,
                currentUnSyncedBookNumbers = localTotalNeedsSyncedBooks.size
            )
            innerSyncEventFlow.tryEmit(
                SyncState.SyncStart(
                    innerSyncStateFlow.value.totalExcerptNumbersInSync,
                    innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers,
                    innerSyncStateFlow.value.totalBookNumbers,
                    innerSyncStateFlow.value.currentUnSyncedBookNumbers
                )
            )

            //清空缓冲
            cachedExcerptQueue.clear()
            // The queue is cleared just before this, which drops online excerpts left from an
            // earlier run. The mutex is freed first so that a lock still held from before cannot
            // make the first offline fetch of this run suspend.
            runCatching {
                if (excerptMutex.isLocked) {
                    if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "startHandleOfflineData: innerExcerptMutex is locked, will unlock it first")
                    excerptMutex.unlock()
                }
            }

            //锁定mark 数据通道，同步完毕后重新打开
            markerClient.setMarkerSyncStatus(
                SetMarkerSyncStatusReq(
                    isSyncing = true,
                    priority = Priority.HighPriority,
                )
            )

            // Book info is reconciled before the unsynced books are drained, so marker books
            // missing locally are emptied or handed to the offline collector first.
            syncLocalDataToMarker(
                localNotes = localMarkerNoteIds,
                localTotalNeedsSyncedBooks = localTotalNeedsSyncedBooks
            )

            if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
                "startHandleOfflineData: local data has been synced, will trying to sync remote data")
            // With no unsynced excerpts the drain is skipped, but the book count can still be
            // non-zero if pushes failed, which makes SyncEnd report failure.
            if (currentUnSyncedTotalExcerptNumbers <= 0L) {
                return@runCatching true
            }
            //同步成功则删除
            val markerGetUnSyncedBookListRsp =
                markerClient.getUnSyncedBookIdList(GetUnSyncedBookIdListReq())
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "unSyncedBookIdListRsp = $markerGetUnSyncedBookListRsp")
            if (markerGetUnSyncedBookListRsp?.success != true) {
                if (Logger.isLoggable(6, null)) Logger.log(6, null, null, "failed to get unSyncedBookIdList")
                throw IllegalStateException("failed to get unSyncedBookIdList")
            }
            // A successful response with no list counts as nothing to drain.
            val unSyncedBookIdListAsABook = markerGetUnSyncedBookListRsp.unSyncedBookList
                ?: return@runCatching true
            for (bookId in unSyncedBookIdListAsABook) { //一本本通知，挨个去循环补齐删除
                var currentBookId = bookId
                var notifyResult: ExcerptHandleResult
                // Repeats on the same book while handled is true; null or false stops this book.
                // newBookId redirects later reads when the handler moved
                // the book.
                do {
                    // Each call fetches the oldest excerpt of currentBookId under the mutex.
                    // Progress is refreshed after every call, including the final one that returns
                    // null or false.
                    notifyResult =
                        notifyNewDataComingWithBookIdThenDelete(
                            bookId = currentBookId,
                            isOnline = false,
                            newExcerptData = null
                        )
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "notify excerpt result($notifyResult) with bookId $currentBookId")
                    notifyCurrentSyncProgressingTotalNumbers()
                    if (notifyResult.result == true) {
                        currentBookId = notifyResult.newBookId ?: bookId
                        yield()
                    }
                } while (notifyResult.result == true)
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null,
                    "unSyncedBookIdListRsp.unSyncedBookList = ${unSyncedBookIdListAsABook.size} has been posted.")
            }
            true
        }.onFailure {
            if (Logger.isLoggable(6, null))
                Logger.log(6, null, it, "startHandleOfflineData failed, error = $it")
        }.getOrDefault(false)

        // runCatching also catches cancellation, so a cancelled run arrives here with syncResult
        // false. When inactive, the marker is not told to reopen, and the delay below throws, so
        // queued online excerpts are not replayed.
        val isCoroutineActive = coroutineContext.isActive
        if (Logger.isLoggable(3, null))
            Logger.log(3, null, null, "startHandleOfflineData: syncResult = $syncResult, ${innerSyncStateFlow.value}, isActive:$isCoroutineActive")
        if (isCoroutineActive) {
            //解锁mark 数据通道
            runCatching {
                markerClient.setMarkerSyncStatus(
                    SetMarkerSyncStatusReq(
                        isSyncing = false,
                        priority = Priority.HighPriority,
                    )
                )
            }
        }

        //广播同步完毕
        val isSyncSuccess = syncResult &&
                innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers == 0L &&
                innerSyncStateFlow.value.currentUnSyncedBookNumbers == 0
        // Success needs syncResult true and both remaining counts at zero. Example: every excerpt
        // was drained but one book push failed, leaving 1 book, so the result is SyncEnd(false,
        // ...).
        val syncEnd = SyncState.SyncEnd(
            isSyncSuccess,
            innerSyncStateFlow.value.totalExcerptNumbersInSync,
            innerSyncStateFlow.value.currentUnSyncedTotalExcerptNumbers,
            innerSyncStateFlow.value.totalBookNumbers,
            innerSyncStateFlow.value.currentUnSyncedBookNumbers
        )
        // The final counts are kept, but isSyncing turns false, so online excerpts from now on are
        // emitted directly instead of queued.
        innerSyncStateFlow.value = initialSyncState.copy(
            isSyncing = false,
            totalExcerptNumbersInSync = syncEnd.totalExcerptNumbers,
            currentUnSyncedTotalExcerptNumbers = syncEnd.remainUnSyncedExcerptNumbers,
            totalBookNumbers = syncEnd.totalBookNumbers,
            currentUnSyncedBookNumbers = syncEnd.remainUnSyncedBookNumbers
        )
        innerSyncEventFlow.tryEmit(syncEnd)
        //再等待3s
        delay(3 * 1000L)

        //补触发同步期间缓存的onlinedata
        for (excerptData in cachedExcerptQueue) {
            if (Logger.isLoggable(3, null))
                Logger.log(3, null, null, "startHandleOfflineData: onlineCachedExcerptQueue has data, will post it, excerpt = $excerptData")
            // Each queued excerpt is replayed as online data with its own book, and each replay
            // waits for the collector's answer. Results are ignored, and entries stay in the queue
            // until the next startHandleOfflineData clears it.
            notifyNewDataComingWithBookIdThenDelete(
                bookId = excerptData.bookGuid,
                isOnline = true,
                newExcerptData = excerptData
            )
        }
    }


    /**
     * Makes up to retryTimes calls, waiting one second after each failure, the last one included.
     * Because it is a do-while loop, zero or a negative count still makes one call. Example:
     * retryTimes 3 with all failures means 3 calls, about 3 s of delay, and false.
     */
    suspend fun syncBooInfoToMarkerWithRetry(
        bookInfo: CyriLinBook,
        retryTimes: Int = 3,
    ): Boolean {
        var triedTimes = 0
        do {
            val syncBookInfoToMarkerRsp = markerClient.syncBookInfo(
                SyncBookInfoReq(
                    bookInfo
                )
            )
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "syncBookInfoToMarkerRsp = $syncBookInfoToMarkerRsp")
            if (syncBookInfoToMarkerRsp?.success == true) {
                return true
            }
            triedTimes++
            delay(1000)
        } while (triedTimes < retryTimes)
        return false
    }
}
