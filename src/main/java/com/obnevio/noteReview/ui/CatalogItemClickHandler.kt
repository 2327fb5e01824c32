/*
 * Handles a catalog pick by marking only the clicked position selected and redrawing the list. It
 * then dismisses the dialog and passes the item and position to onItemClick, if one is set.
 */
package com.obnevio.noteReview.ui

import app.review.NoteReviewMeta

internal class CatalogItemClickHandler(
    private val dialog: NoteReviewCatalogDialog
) : (NoteReviewMeta, Int) -> Unit {

    override operator fun invoke(item: NoteReviewMeta, position: Int) {
        dialog.items.forEachIndexed { index, reviewItem ->
            reviewItem.selected = index == position
        }
        NoteReviewCatalogDialog.getBinding(dialog)?.recyclerView?.adapter?.notifyDataSetChanged()

        // 关闭弹窗
        dialog.dismiss()

        dialog.onItemClick?.invoke(item, position)
    }
}
