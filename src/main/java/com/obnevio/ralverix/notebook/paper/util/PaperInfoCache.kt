/*
 * Maps a cover id to the PaperInfo subclass that describes its paper, creating each one once and
 * reusing it. get lazily creates the single cache with double-checked locking. getOrCreateInfo
 * then looks up the cover's book id through CoverManager and picks the matching type.
 */
package com.obnevio.ralverix.notebook.paper.util

import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.notebook.paper.info.PaperInfo
import com.obnevio.ralverix.notebook.paper.info.PaperInfoCompact
import com.obnevio.ralverix.notebook.paper.info.PaperInfoLandscape
import com.obnevio.ralverix.notebook.paper.info.PaperInfoLarge
import com.obnevio.ralverix.notebook.paper.info.PaperInfoSmall
import com.obnevio.ralverix.notebook.paper.info.PaperInfoStandard
import com.obnevio.ralverix.notebook.paper.info.PaperInfoWideLandscape
import com.obnevio.ralverix.notebook.paper.info.PaperInfoWithMargins
import com.obnevio.ralverix.notebook.paper.info.SampleInfo
import com.obnevio.ralverix.util.BookType as BoardType

internal class PaperInfoCache {
    private val infoMap = hashMapOf<Int, PaperInfo>()

    companion object {
        // instance is internal and mutable, so other code in the module can replace or reset the
        // cache.
        @Volatile
        internal var instance: PaperInfoCache? = null

        internal fun get(coverId: Int): PaperInfo {
            val cache = instance ?: synchronized(this) {
                instance ?: PaperInfoCache().also { instance = it }
            }
            return cache.getOrCreateInfo(coverId)
        }
    }

    private fun getOrCreateInfo(coverId: Int): PaperInfo {
        // Entries are never removed, so a cover's type is fixed on first use even if its cover
        // detail changes later.
        var info = infoMap[coverId]

        if (info == null) {
            val coverDetail = CoverManager.getCoverDetail(coverId)
            // A null cover detail or an unlisted book id falls back to PaperInfoStandard.
            info = when (coverDetail?.bookId) {
                BoardType.POCKET.bookId -> PaperInfoSmall(coverId)
                BoardType.COPY_BOOK.bookId -> PaperInfoCompact(coverId)
                BoardType.EVER_BOARD.bookId -> PaperInfoLandscape(coverId)
                BoardType.EVER_BOARD_PRO.bookId -> PaperInfoWideLandscape(coverId)
                BoardType.COIL.bookId -> PaperInfoWithMargins(coverId)
                BoardType.B5.bookId -> PaperInfoLarge(coverId)
                BoardType.SAMPLE.bookId -> SampleInfo(coverId)
                else -> PaperInfoStandard(coverId)
            }
            infoMap[coverId] = info

        }
        return info
    }
}
