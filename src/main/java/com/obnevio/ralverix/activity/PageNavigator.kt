/*
 * Swipe listener that moves the activity's pageCount index one step back or forward. For ordinary
 * notes it walks the activity's page list. If the cover is EverBoard or EverBoard Pro, the page
 * has a guid and NotebookBindingManager reports the note as bound, it updates the current page
 * through PageManager. Otherwise it sends a page turn message. For shared notes it walks the
 * favourite pages, copying each page's type into the activity before sending the message. In both
 * modes a swipe past either end only shows a toast.
 */
package com.obnevio.ralverix.activity

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.view.RalveRixZoomView
import logging3.Timber as Logger

class PageNavigator internal constructor(
    private val activity: RalveRixContentRealTimeActivity
) : RalveRixZoomView.PageSwipeListener {
    override fun prevPage() {
        if (activity.isSharedNote == false) {
            // Nothing happens unless the activity was opened from content, and a missing or empty
            // page list ends the swipe silently.
            if (!RalveRixContentRealTimeActivity.isFromContent(activity)) return
            val pageList = RalveRixContentRealTimeActivity.getPageList(activity)
            if (pageList == null || pageList.isEmpty()) return
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "now position ${activity.pageCount}")
            }
            // Index 0 is the first page, so a further swipe back only shows a toast; from index 3
            // the item at index 2 is loaded next.
            if (activity.pageCount == 0) {
                ToastUtils.show(R.string.ralverix_first_page)
                return
            }
            val pageList2 = RalveRixContentRealTimeActivity.getPageList(activity)
            val item = pageList2?.get(activity.pageCount - 1)
            if (item != null) {
                val pageId = item.pageId
                // The index is decremented before branching, so both the bound path and the
                // message path see the new position.
                activity.pageCount = activity.pageCount - 1
                val notebookType = activity.notebookType
                // Only EverBoard and EverBoard Pro covers can be bound
                val isBoardPro = CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD.bookId ||
                    CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD_PRO.bookId
                // Short-circuiting means noteGuid is force-unwrapped only once the cover is a
                // board type and the page has a guid, so noteGuid must be non-null by then.
                if (isBoardPro && item.pageGuid != null && NotebookBindingManager.isBindNoteBook(activity.notebookType, activity.noteGuid!!)) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "RALVERIX::Page::  pageUp:: bind match");
                    }
                    PageManager.updateCurPage(pageId, item.pageGuid!!, false);
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "last now position ${activity.pageCount}");
                    }
                    // On this path pageGuid may be null, since a null guid is one of the ways to
                    // reach the else branch.
                    RalveRixContentRealTimeActivity.sendPageTurnMessage(activity, item.notebookGuid, pageId, item.pageGuid);
                }
            }
        } else {
            // Shared notes skip the isFromContent and empty-list checks when going back, but index
            // 0 still stops here.
            if (activity.pageCount == 0) {
                ToastUtils.show(R.string.ralverix_first_page);
                return
            }
            val favoritePages = RalveRixContentRealTimeActivity.getFavoritePages(activity)
            val item2 = favoritePages?.get(activity.pageCount - 1)
            if (item2 != null) {
                activity.pageCount = (activity.pageCount - 1)
                // The activity takes the favourite's type before the message goes out, and the
                // favourite guid and original page number fill the notebook guid and page id
                // arguments.
                activity.notebookType = item2.type
                RalveRixContentRealTimeActivity.sendPageTurnMessage(activity, item2.favoriteGuid, item2.oriPageNumber, item2.pageGuid)
            }
        }
    }

    override fun nextPage() {
        if (activity.isSharedNote == false) {
            if (!RalveRixContentRealTimeActivity.isFromContent(activity)) return
            val pageList = RalveRixContentRealTimeActivity.getPageList(activity)
            if (pageList == null || pageList.isEmpty()) return
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "now position ${activity.pageCount}")
            }
            // The last index is size minus 1, so with 5 pages a forward swipe at index 4 only
            // shows the last-page toast.
            if (activity.pageCount == (RalveRixContentRealTimeActivity.getPageList(activity)!!.size - 1)) {
                ToastUtils.show(R.string.ralverix_last_page)
                return
            }
            val pageList2 = RalveRixContentRealTimeActivity.getPageList(activity)
            val item = pageList2?.get(activity.pageCount + 1)
            if (item != null) {
                val pageId = item.pageId
                // The index is incremented before the bound-or-message branch, mirroring prevPage.
                activity.pageCount = (activity.pageCount + 1)
                val notebookType = activity.notebookType
                // Only EverBoard and EverBoard Pro covers can be bound
                val isBoardPro = CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD.bookId ||
                    CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD_PRO.bookId
                if (isBoardPro && item.pageGuid != null && NotebookBindingManager.isBindNoteBook(activity.notebookType, activity.noteGuid!!)) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "RALVERIX::Page::  pageUp:: bind match");
                    }
                    PageManager.updateCurPage(pageId, item.pageGuid!!, false);
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "next now position ${activity.pageCount}");
                    }
                    RalveRixContentRealTimeActivity.sendPageTurnMessage(activity, item.notebookGuid, pageId, item.pageGuid);
                }
            }
        } else {
            val favoritePages = RalveRixContentRealTimeActivity.getFavoritePages(activity)
            // Unlike prevPage, the shared branch going forward first returns on a null or empty
            // favourites list, then checks the end index.
            if (favoritePages == null || favoritePages.isEmpty()) return
            if (activity.pageCount == (RalveRixContentRealTimeActivity.getFavoritePages(activity)!!.size - 1)) {
                ToastUtils.show(R.string.ralverix_last_page)
                return
            }
            val item2 = RalveRixContentRealTimeActivity.getFavoritePages(activity)?.get(activity.pageCount + 1)
            if (item2 != null) {

                activity.pageCount = (activity.pageCount + 1)
                activity.notebookType = item2.type
                RalveRixContentRealTimeActivity.sendPageTurnMessage(activity, item2.favoriteGuid, item2.oriPageNumber, item2.pageGuid)
            }
        }
    }
}
