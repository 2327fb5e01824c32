/*
 * Refreshes the follow status and applies it to the settings screen: the fetched status, or the
 * previous one when the fetch yields null, goes into the view model, then either push is turned on
 * with a toast, or the switch is unchecked and a QR dialog carrying a WeChat-opening action is
 * shown; each branch tracks its own event.
 */
package com.obnevio.noteReview.ui

import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.noteReview.net.response.FollowStatusData

suspend fun syncFollowStatus(activity: NoteReviewSettingActivity, oldFollowStatus: FollowStatusData?) {
    val followStatus = activity.viewModel.api.followStatus()
    // Fall back to the previous status when the request returns nothing
    val finalFollow = followStatus ?: oldFollowStatus
    activity.viewModel.setFollowStatus(finalFollow)
    // Needs both follow and bindYx to be true; a null status, from the fetch and the fallback
    // alike, counts as not followed.
    val followed = finalFollow?.follow == true && finalFollow.bindYx
    if (followed) {
        activity.viewModel.setMpPushEnabled(true)
        val hintRes = if (activity.getAccount().info().noteCount < 1) {
            R.string.nrs_toast_no_notes
        } else {
            R.string.nrs_toast_open_mp_push
        }
        ToastUtils.show(hintRes)
        Tracker.trackEvent(
            "review_notes",
            "public_account_reminder",
            "switch_on",
            null as String?
        )
    } else {
        activity.binding.nrsMpSwitch.isChecked = false
        Tracker.trackEvent(
            "review_notes",
            "public_account_reminder",
            "switch_off",
            null as String?
        )
        val action = WeChatOpenAction(activity)
        NoteReviewQRDialog(activity, action).show()
    }
    activity.saving = false
}
