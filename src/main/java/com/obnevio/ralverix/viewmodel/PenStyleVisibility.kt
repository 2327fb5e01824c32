package com.obnevio.ralverix.viewmodel

import android.view.View

/**
 * The cover picked on the notebook style page, and from it the visibility of each cover's
 * "selected" mark: VISIBLE for the picked cover, GONE (the layout's default) for all others.
 */
class PenStyleVisibility(val notebookType: NotebookType?) {

    private fun markOf(type: NotebookType): Int = if (notebookType == type) View.VISIBLE else View.GONE

    val greenVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_GREEN)
    val blackVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK)
    val copybookVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK)
    val grayVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_GRAY)
    val pinkVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_PINK)
    val pocketGrayVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY)
    val pocketGreenVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN)
    val pocketPinkVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK)
    val everBoardVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD)
    val everBoardProVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO)
    val blackCoilVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK)
    val greenCoilVisibility: Int get() = markOf(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_GREEN)
}
