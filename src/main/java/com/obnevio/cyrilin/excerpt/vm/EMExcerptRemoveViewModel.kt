/*
 * Keeps a user-chosen set of excerpts and deletes them from the connected marker through the
 * marker API on an IO coroutine, making one retry pass over the deletions that failed. The shared
 * `excerpts` list, `removedPosition`, `progress` and `status` are updated as each deletion
 * succeeds so the UI can follow along. `loadExcerpts` builds that shared list from two sources:
 * the local excerpt-note cursor and the guid list reported by the marker. Callers fill
 * `pendingExcerpts` with the add and remove methods, then start the run with
 * `removePendingExcerpts`.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ble.request.DeleteAllExcerptsFromBookReq
import app.cyrilin.CyriLinRepository
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger
import kotlin.math.roundToInt

class EMExcerptRemoveViewModel(markerCommand: MarkerCommandApi) : EMExcerptBaseViewModel(markerCommand) {
    /**
     * Checked before each delete request, and it is reset to false when a run starts; once it is
     * set, `doRemoveWork` sends no further requests.
     */
    var cancelled = false

    /**
     * Counts retry passes within one run and is reset to 0 each time a run starts.
     */
    private var mRetryTimes = 0

    /**
     * Holds the current selection, which the run passes into `doRemoveWork` as is, so successful
     * items are removed from this list in place; after the run it holds only the items that still
     * failed.
     */
    val pendingExcerpts = mutableListOf<EMExcerptItemModel>()

    /**
     * Index in `excerpts` of the item that was just deleted, posted so an observer can remove the
     * matching row.
     */
    val removedPosition = MutableLiveData<Int>()

    val status = MutableLiveData<Int>()

    /**
     * Percentage from 0 to 100 measured over the whole selection, so it keeps rising across the
     * retry pass instead of restarting.
     */
    val progress = MutableLiveData<Int>()

    val hasPendingExcerpts: Boolean
        get() = pendingExcerpts.size > 0

    fun removePendingExcerpt(excerpt: EMExcerptItemModel) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_MARKER: $tag removePendingExcerpt ${excerpt.guid}")
        }
        pendingExcerpts.remove(excerpt)
    }

    // true:有作业去要执行
    fun removePendingExcerpts(): Boolean {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_MARKER: $tag removePendingExcerpts mRetryTimes=$mRetryTimes")
        }
        // With no selection this returns false and launches nothing; otherwise it returns true at
        // once and the deletions run asynchronously.
        val selectedCount = pendingExcerpts.size
        if (selectedCount <= 0) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null,
                        "EVER_MARKER: $tag removePendingExcerpts error no pending excerpts to remove")
            }
            return false
        }
        mRetryTimes = 0
        cancelled = false
        // Status 4 is posted before the launch, 5 when preparation fails or some deletions remain,
        // and 6 when everything was removed.
        status.postValue(4)
        viewModelScope.launch(Dispatchers.IO) {
            // When preparation fails the coroutine returns early, so `doOnSyncEnd` is not called
            // for that run.
            if (!prepareSync()) {
                status.postValue(5)
                return@launch
            }
            var unSynced = doRemoveWork(pendingExcerpts, selectedCount, 0)
            // 重试次数上限为1
            while (unSynced.size > 0 && ++mRetryTimes <= 1) {
                val unSyncedCount = unSynced.size
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag removePendingExcerpts retry remove, failed count=$unSyncedCount")
                }
                // The third argument offsets the progress: with 10 selected and 3 failed, the
                // retry starts at 7, so its first success shows 80%.
                unSynced = doRemoveWork(unSynced, selectedCount, selectedCount - unSyncedCount)
            }
            // The selection is refilled with only the remaining failures, so a later call retries
            // just those.
            pendingExcerpts.clear()
            if (unSynced.size > 0) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag removePendingExcerpts oops some remove action failed")
                }
                pendingExcerpts.addAll(unSynced)
                status.postValue(5)
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag removePendingExcerpts remove all selected excerpts success!")
                }
                status.postValue(6)
            }
            doOnSyncEnd()
        }
        return true
    }

    /**
     * Returns the items whose delete failed, leaving the successful ones removed from `list`.
     */
    private suspend fun doRemoveWork(list: MutableList<EMExcerptItemModel>, totalCount: Int, syncedCount: Int)
            : MutableList<EMExcerptItemModel> {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null,
                    "EVER_MARKER: $tag doRemoveWork mRetryTimes=$mRetryTimes, totalCount=$totalCount, syncedCount=$syncedCount")
        }
        val unSynced = mutableListOf<EMExcerptItemModel>()
        var successCount = 0
        // An empty result here reads to the caller as "nothing left to retry".
        if (list.size <= 0 || cancelled) {
            return unSynced
        }
        var currPos = 0
        // The index moves forward only on failure, because a success removes the current item and
        // the next item shifts into `currPos`.
        while (currPos < list.size) {
            if (cancelled) {
                break
            }
            val excerpt = list[currPos]
            // A null response, or one whose `success` is not true, counts as a failure.
            if (getApi().deleteAllExcerptsFromBook(DeleteAllExcerptsFromBookReq(excerpt.guid))?.success == true) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag doRemoveWork remove excerpt ${excerpt.guid} success")
                }
                // The position is looked up in the shared list before removal so the posted index
                // matches the row the UI is still showing.
                val removePos = findInLocalExcerpts(excerpt.guid)
                (excerpts.value as? MutableList<EMExcerptItemModel>)?.removeAt(removePos)
                removedPosition.postValue(removePos)
                list.removeAt(currPos)
                successCount++
                val uiSyncedCount = successCount + syncedCount
                // With `totalCount` 4 and `syncedCount` 0, the second success posts round(200/4) =
                // 50.
                progress.postValue(((uiSyncedCount * 100f) / totalCount).roundToInt())
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag doRemoveWork remove excerpt ${excerpt.guid} failed, add to fail")
                }
                currPos++
                unSynced.add(excerpt)
            }
        }
        return unSynced
    }

    fun addPendingExcerpt(excerpt: EMExcerptItemModel) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_MARKER: $tag addPendingExcerpt ${excerpt.guid}")
        }
        pendingExcerpts.add(excerpt)
    }

    /**
     * Does nothing beyond logging.
     */
    override fun handleExcerptInMarker(excerpt: EMExcerptItemModel, position: Int) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null,
                    "EVER_MARKER: $tag handleExcerptInMarker item=${excerpt.guid}, pos=$position")
        }
    }

    override fun loadExcerpts() {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_MARKER: $tag loadExcerpts")
        }
        viewModelScope.launch(Dispatchers.IO) {
            val cursor = queryLocalExcerptNotes()
            // When the marker reports no guids, an empty list is posted and the local cursor rows
            // are ignored.
            val excerptNoteGuidList = requestMarkerBookList()
            if (excerptNoteGuidList.isNullOrEmpty()) {
                excerpts.postValue(mutableListOf())
            } else {
                val excerptList = mutableListOf<EMExcerptItemModel>()
                val cursorCount = cursor.count
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null,
                            "EVER_MARKER: $tag getExcerptsInMarker excerpt count =$cursorCount")
                }
                val accountToCopyFromAppData = accountManager().account
                var isExistSscNote = false
                for (i in 0 until cursorCount) {
                    val noteGuid = cursor.getSectionName(i)
                    val noteSource = cursor.getSource(i)
                    // Every row's app data is fetched before branching; notes from the fixed
                    // source are matched by whether one fixed guid is in the marker list, not by
                    // their own guid.
                    val appData = with(CyriLinRepository) { accountToCopyFromAppData.getNoteAppData(noteGuid, false) }
                    // ssc来源的笔记通过固定的guid判断是否在摘录列表中
                    if (TextUtils.equals("obnevio.marker.ssc", noteSource)
                            && excerptNoteGuidList.indexOf("1111-1111-1111-1111") != -1) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null,
                                    "EVER_MARKER: $tag getExcerptsInMarker found note ssc pos=$i, guid=$noteGuid")
                        }
                        // Only the first fixed-source note is kept, and it goes to index 0; later
                        // ones are skipped.
                        if (!isExistSscNote) {
                            excerptList.add(0, EMExcerptItemModel(noteGuid, appData, noteSource))
                            isExistSscNote = true
                        }
                    } else if (excerptNoteGuidList.indexOf(noteGuid) != -1) {
                        //判断如果无法获取到封面，则暂不将该笔记加入列表
                        if (TextUtils.isEmpty(appData.cover)) {
                            if (AppLogger.isLoggable(4, null)) {
                                AppLogger.log(4, null, null,
                                        "EVER_MARKER: $tag getExcerptsInMarker empty cover, pos=$i, guid=$noteGuid")
                            }
                        } else {
                            // Other matches are appended in cursor order, after any fixed-source
                            // entry.
                            excerptList.add(EMExcerptItemModel(noteGuid, appData, noteSource, 3))
                        }
                    }
                }
                excerpts.postValue(excerptList)
            }
            // The cursor is reset on both branches once the scan ends.
            cursor.reset()
        }
    }
}
