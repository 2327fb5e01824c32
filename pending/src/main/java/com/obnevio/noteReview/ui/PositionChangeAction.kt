/*
 * Applies a new pager position. It posts 0 to pageState, moves the pager and refreshes navigation.
 * For an index inside the review list, it then marks that item selected, posts its guid as current
 * and reports the note.
 */
package com.obnevio.noteReview.ui

internal class PositionChangeAction(
    private val activity: NoteReviewActivity
) : (Int?) -> Unit {

    override operator fun invoke(it: Int?) {
        NoteReviewActivity.getActivityViewModel(activity).pageState.postValue(0)
        if (it == -1) {
            activity.refreshNavigation()
        }
        NoteReviewActivity.getBinding(activity)?.viewPager?.setCurrentItem(it!!)
        activity.refreshNavigation()
        if (NoteReviewActivity.getActivityViewModel(activity).reviewItems.value?.isEmpty() == true) {
            return
        }
        // Out-of-range positions stop here, after the pager has moved. With 5 items, position 5
        // returns here, while position 2 selects the third item.
        if (it!! < 0 || NoteReviewActivity.getActivityViewModel(activity).reviewItems.value.isNullOrEmpty() ||
            it >= NoteReviewActivity.getActivityViewModel(activity).reviewItems.value?.size ?: 0
        ) {
            return
        }
        val item = NoteReviewActivity.getActivityViewModel(activity).reviewItems.value?.get(it)
        val targetGuid = item?.guid
        NoteReviewActivity.getActivityViewModel(activity).currentGuid.postValue(targetGuid)
        NoteReviewActivity.getActivityViewModel(activity).reviewItems.value?.forEach {
            it.selected = it.guid == targetGuid
        }
        activity.reportCurrentNote()
    }
}
