/*
 * Serves as a (NoteReviewMeta, Int) callback; each call only stores index in the activity view
 * model's selectedIndex.
 */
package com.obnevio.noteReview.ui

import app.review.NoteReviewMeta

class TargetNoteSelectAction(private val activity: NoteReviewActivity) : (NoteReviewMeta, Int) -> Unit {

    override fun invoke(targetNote: NoteReviewMeta, index: Int) {
        activity.viewModel.selectedIndex.setValue(index)
    }
}
