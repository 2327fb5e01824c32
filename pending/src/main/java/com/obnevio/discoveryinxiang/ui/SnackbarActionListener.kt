/*
 * On a click, switches to the follow screen via EverHubFollowActivity.buildIntentAndSwitch with 1
 * and null, then dismisses the snackbar it was given.
 */
package com.obnevio.discoveryinxiang.ui

import android.support.design.widget.HackedSnackbar
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity

internal class SnackbarActionListener constructor(
        private val activity: FragmentActivity,
        followersCount: Int,
        private val snackbar: HackedSnackbar) : View.OnClickListener {

    override fun onClick(v: View?) {
        EverHubFollowActivity.buildIntentAndSwitch(activity, 1, null)
        // Dismissed after switching, so the snackbar closes once its action runs.
        snackbar.dismiss()
    }

}
