/*
 * Decides whether a pen dot's book is outside the BookType list but listed among selling SKUs from
 * configuration, and if so shows a long toast on the visible activity. isSellingBook makes the
 * check and caches the SKU list. The two check methods each guard it with their own flag, so each
 * toasts at most once until resetToastFlags clears both.
 */
package com.obnevio.ralverix.view

import android.app.Activity
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.evernote.util.AccountUtils
import com.midera.tqlpencomm.bean.PenDot as a_2
import com.obnevio.R
import com.obnevio.ralverix.util.BookType
import app.config2.ConfigManager

/**
 * 录入的书本不在已知书本列表中但属于在售 SKU 时，做出特定提示
 */
object RalveRixBookGuard {
    private val allBookIds = BookType.values().map { it.bookId }
    private var sellingSkus: List<Int>? = null
    private var secondUnrecognizedShown = false
    private var firstUnrecognizedShown = false

    fun showUnrecognizedBookToast() {
        getVisibleActivity()?.let {
            Toast.makeText(it, R.string.note_book_unrecognized_msg, Toast.LENGTH_LONG).show()
        }
    }

    fun showUnrecognizedBookToastOnce() {
        getVisibleActivity()?.let {
            Toast.makeText(it, R.string.note_book_unrecognized_msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Null when no activity is current or the current one is finishing or destroyed, and then no
     * toast is shown.
     */
    private fun getVisibleActivity(): Activity? = AccountUtils.visibility().getCurrentActivity()?.let {
        if (!it.isFinishing && !it.isDestroyed) it else null
    }

    /**
     * 判断笔记信息的书本是否不在给定列表中，如未在给定列表中，给出Toast
     */
    fun checkFirstUnrecognized(penDot: a_2) {
        // Guarded by secondUnrecognizedShown, which only this method sets and only resetToastFlags
        // clears.
        if (secondUnrecognizedShown) return
        if (isSellingBook(penDot)) {
            secondUnrecognizedShown = true
            getVisibleActivity()?.runOnUiThread(::showUnrecognizedBookToast)
        }
    }

    fun checkSecondUnrecognized(penDot: a_2) {
        if (firstUnrecognizedShown) return
        if (isSellingBook(penDot)) {
            firstUnrecognizedShown = true
            getVisibleActivity()?.runOnUiThread(::showUnrecognizedBookToastOnce)
        }
    }

    /**
     * bookId 不在已知书本列表中时返回 true
     */
    fun isKnownBookId(bookId: Int) = bookId !in allBookIds

    /**
     * 书本不在已知书本列表中且在在售 SKU 列表中时返回 true
     */
    fun isSellingBook(penDot: a_2): Boolean {
        val bookId = penDot.BookID
        // Example: with BookType ids [1, 2] and config [5, 7], id 5 gives true and id 3 gives
        // false. If the parse yields null, the cache stays unset and the check falls back to
        // allBookIds, so the result is false.
        if (isKnownBookId(bookId) && sellingSkus == null) {
            sellingSkus = JSON.parseArray(ConfigManager.getInstance().getValue("ever_pen_selling_book_skus", ""), Int::class.java)?.toList()
        }
        val availableSkus = sellingSkus ?: allBookIds
        val knownBookId = isKnownBookId(bookId)
        val availableBookId = availableSkus.contains(bookId)
        return knownBookId && availableBookId
    }

    fun resetToastFlags() {
        secondUnrecognizedShown = false
        firstUnrecognizedShown = false
    }
}
