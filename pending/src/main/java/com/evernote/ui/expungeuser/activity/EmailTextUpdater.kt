package com.evernote.ui.expungeuser.activity

/**
 * Writes the email into the activity's binding, with null and empty treated alike.
 */
internal class EmailTextUpdater(private val activity: ExpungeUserActivity) : (String?) -> Unit {
    override fun invoke(email: String?) {
        // Falls back to the default label when there is no value to show.
        activity.activityBinding.emailText.text =
            if (email.isNullOrEmpty()) activity.activityUnboundLabel else email
    }
}
