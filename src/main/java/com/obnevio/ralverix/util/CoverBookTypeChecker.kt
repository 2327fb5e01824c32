/*
 * Tells whether a cover id belongs to one pen book kind by fetching the cover's detail from
 * CoverManager and comparing its book id with the matching BookType entry. Each check returns
 * false when no detail is found for the id, so an unknown or not yet loaded cover matches no kind.
 */
package com.obnevio.ralverix.util

import com.obnevio.ralverix.CoverManager
import org.jetbrains.anko.AnkoLogger

object CoverBookTypeChecker : AnkoLogger {

    /**
     * Every single-kind check below follows this same lookup-then-compare shape and differs only
     * in the BookType compared.
     */
    fun isClassicBook(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.CLASSIC.bookId
        } ?: false
    }

    fun isPocketBook(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.POCKET.bookId
        } ?: false
    }

    fun isEverBoard(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.EVER_BOARD.bookId
        } ?: false
    }

    fun isEverBoardPro(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.EVER_BOARD_PRO.bookId
        } ?: false
    }

    /**
     * Does two separate detail lookups for the same id; true when the id's book id is either 168
     * or 169.
     */
    fun isAnyEverBoard(coverId: Int): Boolean {
        return isEverBoard(coverId) || isEverBoardPro(coverId)
    }

    fun isCopyBook(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.COPY_BOOK.bookId
        } ?: false
    }

    fun isB5Book(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.B5.bookId
        } ?: false
    }

    fun isSampleBook(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.SAMPLE.bookId
        } ?: false
    }

    fun isCoilBook(coverId: Int): Boolean {
        return CoverManager.getCoverDetail(coverId)?.let {
            it.bookId == BookType.COIL.bookId
        } ?: false
    }

}
