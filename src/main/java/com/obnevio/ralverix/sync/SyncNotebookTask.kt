/*
 * Runs one sync pass as a plain function object: invoke hands its fields to threadFun, which syncs
 * either a single notebook page or every stored notebook. It collects (notebook guid, (page
 * number, page guid)) entries into one list and starts the upload chain through
 * RalveRixSyncManager.uploadDotsAt at index 0. Notebooks that first need a server create or a
 * page-info refresh finish in callbacks instead, and the synchronous tail then returns early. When
 * nothing needs uploading, it reports done and then, under the manager's lock, either clears the
 * syncing flag or takes the next queued request and runs it on the same thread.
 */
package com.obnevio.ralverix.sync

import android.util.Log
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.request.RalveRixCreateBookExecutor
import com.obnevio.ralverix.request.RalveRixPageSync
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookPageDao
import offline.OfflineEventType
import logging3.Timber as Logger
import org.jetbrains.anko.info

/**
 * 同步笔记本数据
 * @param noteBookGuid 与 pageId 任一为空时同步全部笔记本
 * @param callback 回调
 */
internal class SyncNotebookTask(
    private val noteBookGuid: String?,
    private val pageId: Int?,
    private val pageGuid: String?,
    private val callback: SyncListener?,
    private val withEverBoardRequest: Boolean,
) : () -> Unit {
    /**
     * Blocks the calling thread through the whole synchronous part, including the one-second pause
     * before each queued request.
     */
    override fun invoke() {
        threadFun(
            withEverBoardRequest = withEverBoardRequest,
            noteBookGuid = noteBookGuid,
            pageId = pageId,
            pageGuid = pageGuid,
            callback = callback
        )
    }

    companion object {

        /**
         * Living in the companion lets the queued-request path below call it again with a queue
         * entry's values, without building a new task.
         */
        private fun threadFun(
            withEverBoardRequest: Boolean,
            noteBookGuid: String? = null,
            pageId: Int? = null,
            pageGuid: String? = null,
            callback: SyncListener? = null
        ) {
            RalveRixSyncManager.info { "RALVERIX:::Sync start - ${System.currentTimeMillis()}" }
            val result: ArrayList<Pair<String, Pair<Int, String?>>> = ArrayList()
            // Set by any branch that hands the rest of the sync to an async callback; when true,
            // the function returns before the empty-result and upload steps and leaves them to
            // that callback.
            var doAsyncRequest = false
            if (noteBookGuid != null && pageId != null) {
                // 只做单页
                result.add(noteBookGuid to (pageId to pageGuid))
                val pageNumber = pageId.toString()
                val isEverBoard = !pageGuid.isNullOrEmpty() && pageNumber != pageGuid

                if (isEverBoard) {
                    // The page-info refresh is only tried when a callback is present; without one,
                    // an EverBoard page goes straight to the final upload like any other page.
                    if (callback != null) {
                        val newBookPageNumbers = NotebookPageDao.countLocalNewPages(noteBookGuid)
                        val deletedPageNumbers = NotebookPageDao.countDeletedPages(noteBookGuid)
                        // A refresh is needed only if the notebook has local new or deleted pages:
                        // 2 new and 0 deleted gives 2, so the request is sent and pushNoteBook
                        // runs on its success; 0 and 0 skips it.
                        if (newBookPageNumbers + deletedPageNumbers > 0) {
                            doAsyncRequest = true
                            RalveRixPageSync.requestPageInfos(
                                notebookGuid = noteBookGuid,
                                diffType = 1,
                                successBlock = {
                                    RalveRixSyncManager.pushNoteBook(
                                        noteBookGuid = noteBookGuid,
                                        isEverBoard = isEverBoard,
                                        result = result,
                                        callback = callback,
                                        ingoreError = false
                                    )
                                }
                            )
                        }
                    }
                }
            } else {
                val list: List<RalveRixNoteBookBean> = RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook")
                RalveRixSyncManager.info {
                    "RALVERIX:::Sync 笔记本guid查询完成，共${list.size}个" +
                            " - ${System.currentTimeMillis()}"
                }
                // The block decides per notebook: an EverBoard book with pending page changes is
                // pushed through pushNoteBook, and any other book adds its unuploaded dots to the
                // shared result. fromCallback is true only when the block runs from a create
                // callback.
                list.forEach { book ->
                    val syncNoteBooksContentBlock: (Boolean) -> Unit = { fromCallback ->
                        val nbGuid = book.notebookGuid
                        val cover = book.cover
                        val bookId = CoverManager.getCoverDetail(cover)?.bookId
                        val isEverBoard = bookId == BookType.EVER_BOARD.bookId || CoverManager.getCoverDetail(cover)?.bookId == BookType.EVER_BOARD_PRO.bookId
                        val isNeedSyncPage = isEverBoard && (NotebookPageDao.countLocalNewPages(nbGuid) + NotebookPageDao.countDeletedPages(nbGuid)) > 0
                        if (isNeedSyncPage) {
                            doAsyncRequest = true
                            // withEverBoardRequest chooses whether page infos are refreshed from
                            // the server before the push; without it, the book is pushed at once.
                            if (withEverBoardRequest) {
                                RalveRixPageSync.requestPageInfos(
                                    notebookGuid = nbGuid,
                                    diffType = 1,
                                    successBlock = {
                                        RalveRixSyncManager.pushNoteBook(nbGuid, isEverBoard, result, callback)
                                    }
                                )
                            } else {
                                RalveRixSyncManager.pushNoteBook(nbGuid, isEverBoard, result, callback)
                            }
                        } else {
                            // Appends this book's pending pages to the shared result; when called
                            // synchronously, the upload waits for the end of threadFun.
                            RalveRixSyncManager.findUnuploadedDots(nbGuid, isEverBoard, result, callback)
                            // From a callback, threadFun has already returned at the
                            // doAsyncRequest check, so the block finishes the run itself: onDone
                            // and the next pending request when the list is empty, or the upload
                            // chain from index 0 over the whole shared list.
                            if (fromCallback && result.isEmpty()) {
                                callback?.onDone()
                                RalveRixSyncManager.startNextPending()
                            } else if (fromCallback) {
                                doAsyncRequest = true
                                RalveRixSyncManager.uploadDotsAt(result, index = 0, callback)
                            }
                        }
                    }
                    // A book not yet on the server is created first; because this makes threadFun
                    // return early, entries collected synchronously for other books stay in the
                    // shared list until a create callback uploads it.
                    if (book.isNewLocalBook) {
                        doAsyncRequest = true
                        RalveRixCreateBookExecutor.submitCreate(
                            book.name,
                            book.cover,
                            book.notebookGuid,
                            successBlock = {
                                syncNoteBooksContentBlock.invoke(true)
                            },
                            failedBlock = { code ->
                                // 出错码为 12023 时仍继续同步笔记本内容
                                if (code == 12023) {
                                    // Any other failure code only logs, so nothing from this
                                    // callback calls onDone or starts an upload.
                                    syncNoteBooksContentBlock.invoke(true)
                                }
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "RALVERIX:::Sync createNoteBooks Error")
                                }
                            }
                        )
                    } else {
                        syncNoteBooksContentBlock.invoke(false)
                    }
                }
            }
            // Async callbacks now own completion, so the empty-result handling and the upload
            // below must not run as well.
            if (doAsyncRequest) return
            if (result.isEmpty()) {
                // Reached only with nothing to upload and no async work: the offline state moves
                // to SYNC_DOT_TO_SERVER_END before the listener hears onDone.
                RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_DOT_TO_SERVER_END)
                RalveRixSyncManager.info { "RALVERIX:::Sync push end result是空 - ${System.currentTimeMillis()}" }
                callback?.onDone()
                // Polled under startSync's lock; the flag stays set while a queued request runs on
                // here, so no second run starts meanwhile.
                val pendingRequestEntity = synchronized(RalveRixSyncManager) {
                    RalveRixSyncManager.pendingRequests.poll().also {
                        if (it == null) RalveRixSyncManager.setSyncing(false)
                    }
                }
                if (pendingRequestEntity != null) {
                    // The queued request runs recursively on this thread after a one-second
                    // pause, with the withEverBoardRequest of its queue entry.
                    Thread.sleep(1000)
                    threadFun(pendingRequestEntity.withEverBoardRequest, pendingRequestEntity.noteBookGuid, pendingRequestEntity.pageId, pendingRequestEntity.pageGuid, pendingRequestEntity.callback)
                }
                return
            }
            // Starts the chain at the first entry; PenNoteBookUploader calls uploadDotsAt again
            // with index + 1 after each reply over this same list, so three entries run indexes 0,
            // 1 and 2.
            RalveRixSyncManager.uploadDotsAt(result, index = 0, callback)
        }
    }
}
