/*
 * Sets the bottom bar's visibility to each observed value; a null value throws.
 */
package com.obnevio.noteReview.ui

internal class BottomBarVisibilityHandler(
    private val activity: NoteReviewActivity
) : (Int?) -> Unit {

    override operator fun invoke(it: Int?) {
        activity.binding?.bottomBar?.root?.visibility = it!!
    }
}
