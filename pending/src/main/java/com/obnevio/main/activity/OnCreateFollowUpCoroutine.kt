/*
 * Runs the leading-dialog check, then clears the review-leading pending flag.
 */
package com.obnevio.main.activity

suspend fun MainActivity.onCreateFollowUpCoroutine(activity: MainActivity) {
    MainActivity.checkLeadingDialog(activity)
    MainActivity.setReviewLeadingPending(activity,false)
}
