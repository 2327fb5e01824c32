/*
 * Passes each new review list to the pager adapter, then updates the screen. An empty list shows
 * the empty view and hides the pager and bottom bar. A non-empty list shows the pager and
 * refreshes navigation.
 */
package com.obnevio.noteReview.ui

import android.view.View
import app.review.NoteReviewMeta

internal class ListChangeHandler(
    private val activity: NoteReviewActivity
) : (List<NoteReviewMeta>) -> Unit {

    override operator fun invoke(list: List<NoteReviewMeta>) {
        NoteReviewActivity.getPagerAdapter(activity)?.setCatalogItems(list)
        if (list.isEmpty()) {
            activity.showEmptyView()
            NoteReviewActivity.getBinding(activity)?.viewPager?.visibility = View.GONE
            NoteReviewActivity.getBinding(activity)?.bottomBar?.root?.visibility = View.GONE
        } else {
            NoteReviewActivity.getBinding(activity)?.viewPager?.visibility = View.VISIBLE
            NoteReviewActivity.getBinding(activity)?.viewPager?.let {
                // The adapter already holds the new list, so this index refers to it; an unset
                // index falls back to the first page.
                val index = NoteReviewActivity.getActivityViewModel(activity).currentIndex.value ?: 0
                it.setCurrentItem(index)
            }
            activity.refreshNavigation()
            activity.hideEmptyView()
        }
    }
}
