package com.obnevio.ralverix.util

import com.evernote.Evernote
import com.evernote.ViewModelLocator
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.obnevio.ralverix.activity.RalveRixContentPreviewActivity
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.RalveRixNotebookContentFragment
import com.obnevio.ralverix.sync.RalveRixSyncManager
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as LogWriter
import app.task.ActivateTaskObservable

/**
 * Holds the current and last page as (number, guid); until one is set, the getters fall back to
 * emptyPagePair, so callers always get a value.
 */
object PageManager {
    private var lastPage: Pair<Int, String>? = null
    private var curPage: Pair<Int, String>? = null
    /**
     * Placeholder page 0 with its own guid; reset() makes a new one so a new session never reuses
     * the old placeholder guid.
     */
    private var emptyPagePair: Pair<Int, String> = Pair(0, Evernote.randomUuid())
    private var firstLoad = true

    fun initFirstPage(realTimeActivity: Boolean, isEverBoardPro: Boolean) {
        // Only the first call from the real-time activity acts; firstLoad is cleared even when no
        // page gets created.
        if (firstLoad && realTimeActivity) {
            firstLoad = false
            // With curPage unset, this passes the placeholder guid.
            if (NotebookPageDao.queryActiveEverBoardIfNewPage(getCurPageGuid(), isEverBoardPro)) {
                obtainPage(isCurPage = true, async = true, isEverBoardPro = isEverBoardPro)
            }
        }
    }

    fun reset() {
        lastPage = null
        curPage = null
        firstLoad = true
        emptyPagePair = Pair(0, Evernote.randomUuid())
    }

    /**
     * Locks PageManager itself, the same monitor as obtainPage, so the nested call from
     * obtainPage re-enters without blocking.
     */
    @Synchronized
    private fun createPage(pageNum: Int, pageGuid: String, isCurPage: Boolean, async: Boolean, isEverBoardPro: Boolean):Pair<Int,String> {
        RalveRixNotebookDatabase.insertPage(
                if (isEverBoardPro)
                    NotebookBindingManager.matchNoteBookGuid(BookType.EVER_BOARD_PRO.bookId).first
                else NotebookBindingManager.matchNoteBookGuid(BookType.EVER_BOARD.bookId).first,
                pageNum.toString(), pageGuid, true, 0L)
        if (LogWriter.isLoggable(4, null)) {
            LogWriter.log(4, null, null, "RALVERIX::Page::  createPage:: pageNum:$pageNum pageGuid:$pageGuid ;")
        }
        // A new page becomes both the last and the current page.
        updateLastPage(pageNum, pageGuid, async)
        updateCurPage(pageNum, pageGuid, async)
        if (isCurPage) {
            if (isEverBoardPro) RalveRixContentRealTimeActivity.startFromTopEverBoardPro()
            else RalveRixContentRealTimeActivity.startFromTopEverBoard()
            RalveRixContentPreviewActivity.finishPreviewIfActive()
        }
        // Every page creation also resets the scroll flag and restarts sync, whether or not the
        // page is current.
        RalveRixNotebookContentFragment.resetScrollFlag()
        RalveRixSyncManager.restartSync()
        return Pair(pageNum, pageGuid)
    }



    /**
     *
     *create another page
     */
    @Synchronized
    fun obtainPage(isCurPage: Boolean = true, async: Boolean, isEverBoardPro: Boolean): Pair<Int, String> {
        // If the requested slot is unset and the query returns true, the placeholder page (0,
        // emptyPagePair guid) is stored, so the guid the getters already handed out stays valid.
        // Otherwise the number is the last page number plus one: (3, g) gives 4, and with no last
        // page 0 + 1 = 1.
        return if ((isCurPage && curPage == null) || (!isCurPage && lastPage == null)) {
            if (!NotebookPageDao.queryActiveEverBoardIfNewPage(null, isEverBoardPro)) {
                val pageNum = getLastPageNum() + 1
                val pageGuid = Evernote.randomUuid()
                createPage(pageNum, pageGuid, isCurPage, async, isEverBoardPro)
            } else createPage(emptyPagePair.first, emptyPagePair.second, isCurPage, async, isEverBoardPro)
        } else {
            val pageNum = getLastPageNum() + 1
            val pageGuid = Evernote.randomUuid()
            createPage(pageNum, pageGuid, isCurPage, async, isEverBoardPro)
        }
    }

    private fun getNotebookGuid(isEverBoardPro :Boolean): String {
            return if (isEverBoardPro) {
                NotebookBindingManager.getBindNoteBookGuid(BookType.EVER_BOARD_PRO.bookId)
            } else NotebookBindingManager.getBindNoteBookGuid(BookType.EVER_BOARD.bookId)
    }

    fun getCurPageGuid() = curPage?.second ?: emptyPagePair.second
    fun getCurPageNum() = (curPage
            ?: emptyPagePair).first
    fun getLastPageGuid() = lastPage?.second ?: emptyPagePair.second
    fun getLastPageNum() = (lastPage
            ?: emptyPagePair).first

    /**
     * May be null; callers use ?. and skip the view model then.
     */
    fun getViewModel() = ViewModelLocator.getViewModel(EverBoardPageViewModel::class.java)
    fun pageDown(isEverBoardPro: Boolean) {
        // The lookup runs on the io scheduler; the result is applied on the main thread.
        Observable.create(ActivateTaskObservable(getNotebookGuid(isEverBoardPro),
                getCurPageGuid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe {
                    callbackInfo ->
                    val nextPageGuid = (callbackInfo as Pair<*, *>).second as String?
                    if (nextPageGuid != null && nextPageGuid.isNotEmpty()) {
                        if (LogWriter.isLoggable(4, null)) {
                            LogWriter.log(4, null, null, "RALVERIX::Page::  pageDown:: nextPageGuid:$nextPageGuid")
                        }
                        val nbGuid = getNotebookGuid(isEverBoardPro)
                        // position of the page among the notebook's pages that are not deleted, -1 if absent
                        val num = NativeHistoryHelper.orderPagesFromHead(nbGuid,
                                RalveRixNotebookDatabase.queryPageList(nbGuid, "AND is_delete = 0"))
                                .indexOfFirst { it.pageGuid == nextPageGuid }
                        if (LogWriter.isLoggable(4, null)) {
                            LogWriter.log(4, null, null, "RALVERIX::Page::  queryPageNum:: pageGuid:$nextPageGuid;num:$num")
                        }
                        // num is -1 when the guid is not among undeleted pages and is stored as
                        // is. async is false because this runs on the main thread.
                        updateCurPage(num, nextPageGuid, false)
                        // The real-time activity is opened only when neither it nor the preview is
                        // showing.
                        if (!RalveRixContentPreviewActivity.isActive() && !RalveRixContentRealTimeActivity.isRealTimeActivityVisible()) {
                            if (isEverBoardPro) RalveRixContentRealTimeActivity.startFromTopEverBoardPro()
                            else RalveRixContentRealTimeActivity.startFromTopEverBoard()
                        }
                    }
                }
    }

    fun pageUp(isEverBoardPro: Boolean) {
        Observable.create(ActivateTaskObservable(getNotebookGuid(isEverBoardPro),
                getCurPageGuid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe {
                    callbackInfo ->
                    val prePageGuid = (callbackInfo as Pair<*, *>).first as String?
                    if (prePageGuid != null && prePageGuid.isNotEmpty()) {
                        if (LogWriter.isLoggable(4, null)) {
                            LogWriter.log(4, null, null, "RALVERIX::Page::  pageUp:: prePageGuid:$prePageGuid")
                        }
                        val nbGuid = getNotebookGuid(isEverBoardPro)
                        // position of the page among the notebook's pages that are not deleted, -1 if absent
                        val num = NativeHistoryHelper.orderPagesFromHead(nbGuid,
                                RalveRixNotebookDatabase.queryPageList(nbGuid, "AND is_delete = 0"))
                                .indexOfFirst { it.pageGuid == prePageGuid }
                        if (LogWriter.isLoggable(4, null)) {
                            LogWriter.log(4, null, null, "RALVERIX::Page::  queryPageNum:: pageGuid:$prePageGuid;num:$num")
                        }
                        // num may be -1, as in pageDown; async is false on the main thread.
                        updateCurPage(num, prePageGuid, false)
                        if (!RalveRixContentPreviewActivity.isActive() && !RalveRixContentRealTimeActivity.isRealTimeActivityVisible()) {
                            if (isEverBoardPro) RalveRixContentRealTimeActivity.startFromTopEverBoardPro()
                            else RalveRixContentRealTimeActivity.startFromTopEverBoard()
                        }
                    }
                }

    }

    fun updateLastPage(pageNum: Int, pageGuid: String, async: Boolean = false) {
        lastPage = Pair(pageNum, pageGuid)
        if (LogWriter.isLoggable(4, null)) {
            LogWriter.log(4, null, null, "RALVERIX::Page::  updateLastPage pageNum::$pageNum ;pageGuid::$pageGuid ")
        }
        getViewModel()?.updatePage(pageNum, pageGuid, async)
    }

    /**
     * pageState is set only when it is null or holds a different pair, so observers are not
     * triggered again for the same page. async true uses postValue, which works from any thread;
     * false uses setValue, which must run on the main thread.
     */
    fun updateCurPage(pageNum: Int, pageGuid: String, async: Boolean = false) {
        curPage=Pair(pageNum, pageGuid)
        if (LogWriter.isLoggable(4, null)) {
            LogWriter.log(4, null, null, "RALVERIX::Page:: updateCurPage pageNum::$pageNum ;pageGuid::$pageGuid ")
        }
        getViewModel()?.run {
            val copy=if(pageState.value==null) Pair(pageNum, pageGuid)
            else pageState.value.run {
                if(this != null && (first != pageNum || second != pageGuid)) Pair(pageNum, pageGuid) else null
            }
            if(copy!=null)
                if(async) pageState.postValue(copy) else pageState.setValue(copy)
        }
    }

}
