@file:JvmName("BookTypeUtils")

package com.obnevio.ralverix.util

import app.sync.SyncUtils.putUserId
import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.RalveRixType
import com.obnevio.ralverix.viewmodel.NotebookType

/**
 * Maps a bookId to a cover code. single throws NoSuchElementException for an id with no BookType,
 * e.g. 1.
 */
fun resolveBookType(bookId: Int): Int {
    return bookId.let {
        val bookType = BookType.values().single { t -> t.bookId == it }
        bookType.resolveCoverType()
    }
}

/**
 * Prefers CoverManager's default cover code and falls back to a fixed NotebookType id when it
 * returns null.
 */
fun BookType.resolveCoverType(): Int {
    return when (this) {
        BookType.CLASSIC -> CoverManager.getDefaultCoverCode(RalveRixType.CLASSIC_TYPE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id
        BookType.COPY_BOOK -> CoverManager.getDefaultCoverCode(RalveRixType.COPYBOOK_TYPE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK.id
        BookType.POCKET -> CoverManager.getDefaultCoverCode(RalveRixType.POCKET_TYPE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN.id
        BookType.COIL -> CoverManager.getDefaultCoverCode(RalveRixType.COIL_TYPE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK.id
        BookType.EVER_BOARD -> CoverManager.getDefaultCoverCode(RalveRixType.HANDWRITING_BOARD_TYPE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id
        BookType.EVER_BOARD_PRO -> CoverManager.getDefaultCoverCode(RalveRixType.HANDWRITING_BOARD_TYPE_V2) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id
        BookType.B5 -> CoverManager.getDefaultCoverCode(RalveRixType.B5) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_B5.id
        BookType.SAMPLE -> CoverManager.getDefaultCoverCode(RalveRixType.SAMPLE) ?: NotebookType.RALVERIX_NOTEBOON_TYPE_SAMPLE.id
    }
}

// 埋点统计
fun reportHomepageClick(_tab: String, note_id: String? = null) {
    // user_id is always added; note_id only when it is given.
    val labels = HashMap<String, String>()
    putUserId(labels, "user_id")
    note_id?.let {
        labels["note_id"] = it
    }
    Tracker.trackEvent("yx_pen", "homepage", _tab, null, labels)
}
