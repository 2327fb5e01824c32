package com.obnevio.ralverix.util

import app.sync.SyncUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.RalveRixType
import com.obnevio.ralverix.viewmodel.NotebookType

/**
 * From a pen book's id to the cover a new notebook for it gets, and the homepage events that name
 * a notebook.
 */
object BookTypeUtils {

    /**
     * The cover code for a book id: the server's default cover of the book's cover type once the
     * covers are loaded, else the built-in cover of that kind (CoverDetailInfo.bookId read backwards).
     */
    @JvmStatic
    fun resolveBookType(bookId: Int): Int {
        val bookType = BookType.values().firstOrNull { it.bookId == bookId } ?: BookType.CLASSIC
        val (coverType, builtIn) = when (bookType) {
            BookType.CLASSIC -> RalveRixType.CLASSIC_TYPE to NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK
            BookType.COPY_BOOK -> RalveRixType.COPYBOOK_TYPE to NotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK
            BookType.POCKET -> RalveRixType.POCKET_TYPE to NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY
            BookType.COIL -> RalveRixType.COIL_TYPE to NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK
            BookType.EVER_BOARD -> RalveRixType.HANDWRITING_BOARD_TYPE to NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD
            BookType.EVER_BOARD_PRO -> RalveRixType.HANDWRITING_BOARD_TYPE_V2 to NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO
            BookType.B5 -> RalveRixType.B5 to NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_B5
            BookType.SAMPLE -> RalveRixType.SAMPLE to NotebookType.RALVERIX_NOTEBOON_TYPE_SAMPLE
        }
        return CoverManager.getDefaultCoverCode(coverType) ?: builtIn.id
    }

    /**
     * A "homepage" event of the pen's notebooks, with the user id and, when known, the notebook's
     * guid.
     */
    @JvmStatic
    fun reportHomepageClick(label: String, notebookGuid: String?) {
        val params: MutableMap<String, String> = HashMap()
        SyncUtils.putUserId(params, "user_id")
        if (notebookGuid != null) {
            params["note_id"] = notebookGuid
        }
        Tracker.trackEvent("yx_pen", "homepage", label, null, params)
    }
}

/** The cover code a new notebook of this book type gets (see BookTypeUtils.resolveBookType). */
fun BookType.resolveCoverType(): Int = BookTypeUtils.resolveBookType(bookId)
