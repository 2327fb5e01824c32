/*
 * Records an "unbound_prompt" show event, then displays a non-cancelable reminder that only
 * closes.
 */
package com.obnevio.c2t

import android.app.Activity
import com.obnevio.R
import org.jetbrains.anko.alert

object UnboundPromptLambda : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        C2tUtils.trackEvent("unbound_prompt", "show")
        activity.alert {
            isCancelable = false
            titleResource = R.string.reminder_word
            messageResource = R.string.before_export_bind_et_reminder
            positiveButton(R.string.got_it) { }
        }.show()
    }
}
