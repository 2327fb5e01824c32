/*
 * Tracks a single notebook style choice. Each select method wraps one NotebookType in
 * PenStyleVisibility and sets selectedStyle with value, which is synchronous and must run on the
 * main thread, so getSelectedStyleId sees the choice immediately.
 */
package com.obnevio.ralverix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 笔记本样式ViewModel
 */
open class RalveRixNotebookStyleViewModel : ViewModel() {

    /**
     * Stays empty until a select method runs, and nothing here resets it.
     */
    val selectedStyle = MutableLiveData<PenStyleVisibility>()

    fun selectBlack() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK)
    }

    fun selectGreen() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_GREEN)
    }

    fun selectCopybook() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK)
    }

    fun selectGray() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_GRAY)
    }

    fun selectPink() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_PINK)
    }

    fun selectPocketGreen() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN)
    }

    fun selectPocketGray() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY)
    }

    fun selectPocketPink() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK)
    }

    fun selectEverBoard() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD)
    }

    fun selectEverBoardPro() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO)
    }

    fun selectEverCoilBlack() {
        selectedStyle.value =
            PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK)
    }

    fun selectEverCoilGreen() {
        selectedStyle.value = PenStyleVisibility(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_GREEN)
    }

    fun getSelectedStyleId(): Int {
        // Throws if no style has been selected yet or its notebookType is null. For example, after
        // selectEverBoardPro it returns 11.
        return this.selectedStyle.value!!.notebookType!!.id
    }

    // The cover id sent when the notebook is created is the selected style's id.
    fun getSelectedCover(): Int = getSelectedStyleId()
}
