/*
 * Keeps the excerpts picked for sending to the marker and sends them one at a time through the
 * command API on an IO coroutine, with one retry pass for the excerpts that fail. It reports
 * progress, the overall sync state and the position of each changed row through LiveData. Callers
 * fill the list with addPendingExcerpt and removePendingExcerpt, then call syncPendingExcerpts.
 * Setting paused during a run keeps the remaining excerpts pending. The marker-check overrides
 * mark a row as matching (1) or pending (3).
 */
package com.obnevio.cyrilin.excerpt.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import cyrilin.model.CyriLinBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import logging3.Timber as Logger
import app.ble.request.GetBookInfoReq
import app.ble.request.SyncBookInfoReq

class EMExcerptSyncViewModel(
    markerCommand: MarkerCommandApi,
) : EMExcerptBaseViewModel(markerCommand) {
    private val logTag = "EMExcerptSyncViewModel"

    /**
     * Row position of an excerpt whose state changed. It is set on the main thread about 500 ms
     * after the change.
     */
    val dataPosition = MutableLiveData<Int>()
    val syncState = MutableLiveData<Int>()
    /**
     * Percentage of the whole run's snapshot count sent so far. It keeps counting through the
     * retry pass.
     */
    val progress = MutableLiveData<Int>()
    // The number of excerpts picked for sending, posted on each change of pendingExcerpts.
    private val syncCount = MutableLiveData<Int>()

    fun getSyncCount(): LiveData<Int> = syncCount

    val pendingExcerpts = mutableListOf<EMExcerptItemModel>()
    /**
     * Checked before each send in doSyncWork, and reset to false when a new sync starts.
     */
    var paused: Boolean = false
    /**
     * Number of retry passes made in the current run. It is reset at the start of each sync.
     */
    private var syncTimes: Int = 0

    val pendingCount get() = pendingExcerpts.size

    fun hasPendingExcerpts(): Boolean {
        return pendingExcerpts.size > 0
    }

    /**
     * Runs on IO and waits before setting dataPosition on Main, so observers always get the row on
     * the main thread.
     */
    private fun notifySyncStateDataEvent(pos: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag notifySyncStateDataEvent  pos=$pos")
            }
            delay(500)
            withContext(Dispatchers.Main) {
                dataPosition.value = pos
            }
        }
    }

    /**
     * @return failedExcerpts
     */
    private suspend fun doSyncWork(
        pendExcerpts: List<EMExcerptItemModel>,
        totalCount: Int,
        syncedCount: Int,
    ): List<EMExcerptItemModel> {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "EVER_MARKER: $logTag doSyncWork mSyncTimes=$syncTimes, totalCount=$totalCount, syncedCount=$syncedCount"
            )
        }
        // Counts the successes in this pass only. Successes from earlier passes come in through
        // syncedCount.
        val syncedCountRef = Ref.IntRef()
        val failedExcerpts = mutableListOf<EMExcerptItemModel>()
        for (excerpt in pendExcerpts) {
            // A paused excerpt is not sent; it is added to failedExcerpts so it stays pending.
            if (paused) {
                failedExcerpts.add(excerpt)
                continue
            }
            // A null result and an unsuccessful result are both treated as a failure.
            val result = getApi().syncBookInfo(SyncBookInfoReq(CyriLinBook(
                excerpt.guid,
                excerpt.appData))
            )
            if (result?.success == true) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $logTag doSyncWork sync excerpt ${excerpt.guid} success")
                }
                excerpt.actionState = 6
                excerpt.inMarker = true
                notifySyncStateDataEvent(findInLocalExcerpts(excerpt.guid))
                // Example: the total is 10, the retry starts with syncedCount 7, and this is its
                // first success: (1 + 7) * 100 / 10 = 80.
                syncedCountRef.element++
                val progressValue = (((syncedCountRef.element + syncedCount) * 100f) / totalCount).roundToInt()
                progress.postValue(progressValue)
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "EVER_MARKER: $logTag doSyncWork sync excerpt ${excerpt.guid} failed, add to fail"
                    )
                }
                failedExcerpts.add(excerpt)
            }
        }
        return failedExcerpts
    }

    /**
     * @return true if a sync was started, false if there are no pending excerpts
     */
    fun syncPendingExcerpts(): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag syncPendingExcerpts mSyncTimes=$syncTimes")
        }
        // 这里使用一份快照
        val totalPendingCount = pendingExcerpts.size
        // With an empty list, no state is posted and nothing is launched.
        if (totalPendingCount <= 0) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag syncPendingExcerpts error no pending excerpts to sync")
            }
            return false
        }
        syncTimes = 0
        paused = false
        // 4 (waiting) is posted before the work starts, 7 (syncing) once the checks pass. 5 means the preconditions failed or some excerpts
        // are still failing, and 6 means all succeeded.
        syncState.postValue(SYNC_STATE_WAITING)
        // The method returns true as soon as the work is launched, before any excerpt is sent.
        viewModelScope.launch(Dispatchers.IO) {
            if (!prepareSync()) {
                // 同步前检查任务，这里没通过就不同步了
                syncState.postValue(5)
                return@launch
            }
            syncState.postValue(SYNC_STATE_SYNCING)
            // The total is the count taken before launch. It stays the denominator for progress on
            // every pass.
            var failedExcerpts = doSyncWork(pendingExcerpts, totalPendingCount, 0)
            while (failedExcerpts.size > 0) {
                // The first time through, syncTimes becomes 1 and a retry runs. The second time it
                // becomes 2 and the loop stops, so there are at most two passes.
                syncTimes++
                if (syncTimes > 1) {
                    break
                }
                val failCount = failedExcerpts.size
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "EVER_MARKER: $logTag syncPendingExcerpts retry sync, failed count=$failCount"
                    )
                }
                // The excerpts that succeeded in the first pass count as already synced, so
                // progress carries on from where it was.
                failedExcerpts = doSyncWork(failedExcerpts,
                    totalPendingCount,
                    totalPendingCount - failCount)
            }
            // The list is left holding only the excerpts that still failed, so the next sync sends
            // only those.
            pendingExcerpts.clear()
            if (failedExcerpts.size > 0) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $logTag syncPendingExcerpts oops all sync failed")
                }
                pendingExcerpts.addAll(failedExcerpts)
                syncCount.postValue(pendingExcerpts.size)
                syncState.postValue(5)
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $logTag syncPendingExcerpts sync all excerpt success!")
                }
                syncCount.postValue(pendingExcerpts.size)
                syncState.postValue(6)
            }
            // notify sync finish
            doOnSyncEnd()
        }
        return true
    }

    /**
     * After the base handling, this reads the book info for the guid back from the marker and
     * compares its appData. Equal data marks the row 1, and different data marks it 3. If there is
     * no result or no appData, the state is left as the base set it and the row is not refreshed.
     */
    override fun handleExcerptInMarker(excerpt: EMExcerptItemModel, pos: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleExcerptInMarker item=${excerpt.guid}, pos=$pos")
        }
        super.handleExcerptInMarker(excerpt, pos)
        viewModelScope.launch(Dispatchers.IO) {
            // 再查询一次摘录确定是否一致
            val result = getApi().getBookInfo(GetBookInfoReq(excerpt.guid))
            val appData = result?.data?.appData
            if (appData != null) {
                if (appData != excerpt.appData) {
                    // 不一致，打个日志
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "EVER_MARKER: $logTag handleExcerptInMarker find in marker, but still need sync"
                        )
                    }
                }
                excerpt.actionState = if (appData == excerpt.appData) {
                    1
                } else {
                    // 不一致，重新记为待同步
                    3
                }
                // 再刷下UI
                notifySyncStateDataEvent(pos)
            }
        }
    }

    /**
     * The excerpt is marked pending without asking the marker.
     */
    override fun handleExcerptNotInMarker(excerpt: EMExcerptItemModel, pos: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleExcerptNotInMarker item=${excerpt.guid}, pos=$pos")
        }
        // 这里先直接标记为待同步吧
        excerpt.actionState = 3
        notifySyncStateDataEvent(pos)
    }

    fun addPendingExcerpt(excerpt: EMExcerptItemModel) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag addSyncPendingExcerpt ${excerpt.guid}")
        }
        // Each change posts the new count to syncCount.
        pendingExcerpts.add(excerpt)
        syncCount.postValue(pendingExcerpts.size)
    }

    fun removePendingExcerpt(excerpt: EMExcerptItemModel) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag removePendingExcerpt ${excerpt.guid}")
        }
        // Removing an excerpt that is not in the list leaves the list as it was, but the count is
        // still posted.
        pendingExcerpts.remove(excerpt)
        syncCount.postValue(pendingExcerpts.size)
    }

    companion object {
        /** Posted when a sync is asked for, while the checks before sending run (also opens the sending dialog). */
        const val SYNC_STATE_WAITING = 4
        /** Posted once the checks pass and the excerpts are being sent. */
        const val SYNC_STATE_SYNCING = 7
    }
}
