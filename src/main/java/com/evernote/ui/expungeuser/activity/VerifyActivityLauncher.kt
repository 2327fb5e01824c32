/*
 * Starts the verify expunge screen from the expunge user activity, using an intent built by
 * AndroidUtils.newIntentWithExtras.
 */
package com.evernote.ui.expungeuser.activity

import com.evernote.task.util.AndroidUtils

internal class VerifyActivityLauncher(
    private val activity: ExpungeUserActivity
) : () -> Unit {
    override fun invoke() = activity.run {
        startActivity(AndroidUtils.newIntentWithExtras(this, VerifyExpungeUserActivity::class.java))
    }
}
