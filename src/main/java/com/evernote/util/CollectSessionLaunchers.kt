package com.evernote.util

import android.content.Context
import com.evernote.android.collect.integration.ActivityIntentLauncher
import com.evernote.ui.phone.ActivityNavigator

/**
 * What collect opens in the app once the user leaves it (the "skip" of the first-launch notification): the
 * main screen on the note list, for the default account. A member of CollectSessionInfoImpl once
 * ActivityIntentLauncher and ActivityNavigator are in the build (CollectSessionInfoImpl already is).
 */
fun CollectSessionInfoImpl.createLauncher(context: Context): ActivityIntentLauncher {
    val intent = ActivityNavigator.createFragment2100Intent(context)
    AccountUtils.accountManager().putAccount(intent, AccountUtils.defaultAccount())
    return ActivityIntentLauncher(intent, ActivityIntentLauncher.LaunchType.ACTIVITY)
}
