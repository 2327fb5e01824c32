/*
 * Supplies the shared NoteReviewWidget4x4 factory value as the lazy initializer for
 * NoteReviewWidgetLarge's view model.
 */
package com.obnevio.noteReview.widget

import com.obnevio.noteReview.ui.NoteReviewWidget4x4

internal object LargeViewModelInitializer: () -> NoteReviewWidget4x4 {

    override fun invoke(): NoteReviewWidget4x4 {
        val creator = NoteReviewWidget4x4.factory.value
        return creator
    }

}
