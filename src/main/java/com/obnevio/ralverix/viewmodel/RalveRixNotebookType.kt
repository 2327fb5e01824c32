/*
 * Lists notebook styles, each pairing a numeric id with an image resource.
 */
package com.obnevio.ralverix.viewmodel

import com.obnevio.R

import java.io.Serializable

/**
 * Ids 0 to 7 follow declaration order; despite its name, layoutId holds drawable resources for the
 * first two entries and mipmap resources for the rest.
 */
enum class RalveRixNotebookType(val id: Int, val layoutId: Int) : Serializable {
    RALVERIX_NOTEBOON_TYPE_BLACK(0, R.drawable.pen_black_notebook),
    RALVERIX_NOTEBOON_TYPE_GREEN(1, R.drawable.pen_green_notebook),
    RALVERIX_NOTEBOON_TYPE_COPYBOOK(2, R.mipmap.pen_copybook_notebook),
    RALVERIX_NOTEBOON_TYPE_GRAY(3, R.mipmap.ic_pen_gray_notebook),
    RALVERIX_NOTEBOON_TYPE_PINK(4, R.mipmap.ic_pen_pink_notebook),
    RALVERIX_NOTEBOON_TYPE_POCKET_GRAY(5, R.mipmap.ic_pen_pocket_gray_notebook),
    RALVERIX_NOTEBOON_TYPE_POCKET_GREEN(6, R.mipmap.ic_pen_pocket_green_notebook),
    RALVERIX_NOTEBOON_TYPE_POCKET_PINK(7, R.mipmap.ic_pen_pocket_pink_notebook),
}
