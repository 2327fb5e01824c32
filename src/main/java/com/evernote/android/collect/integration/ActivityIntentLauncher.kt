package com.evernote.android.collect.integration

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.util.AccountUtils

/**
 * An intent collect hands back to the app, started as an activity, a service or a broadcast. The account the
 * source intent was opened for goes along unless the intent already names one.
 */
class ActivityIntentLauncher(val intent: Intent, val launchType: LaunchType) {

    enum class LaunchType {
        ACTIVITY,
        SERVICE,
        BROADCAST
    }

    fun launch(context: Context, sourceIntent: Intent?) {
        val accountManager = AccountUtils.accountManager()
        if (accountManager.getAccountFromIntent(intent) == null) {
            accountManager.getAccountFromIntent(sourceIntent)?.let { accountManager.putAccount(intent, it) }
        }
        when (launchType) {
            LaunchType.ACTIVITY -> {
                // outside an activity there is no task to start in
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            LaunchType.SERVICE -> context.startService(intent)
            LaunchType.BROADCAST -> context.sendBroadcast(intent)
        }
    }
}
