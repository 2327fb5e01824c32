@file:JvmName("BroadcastKt")

package app.ext

import android.content.Context
import android.content.Intent
import android.os.Build

internal fun Context.sendAppBroadcast(intent: Intent) {
    intent.setDefaultPackage()
    // Before O the broadcast goes out without the permission. From O on, only receivers holding it
    // get it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return sendBroadcast(intent)
    }
    sendBroadcast(intent, "com.obnevio.android.permission.APP_EVENT")
}

internal fun Context.sendAppOrderedBroadcast(intent: Intent) {
    intent.setDefaultPackage()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return sendOrderedBroadcast(intent, null)
    }
    sendOrderedBroadcast(intent, "com.obnevio.android.permission.APP_EVENT")
}

/**
 * An explicit package is kept as set. Otherwise any action outside allowedActions is pinned to
 * "com.obnevio", and the listed actions go out with no package.
 */
private fun Intent.setDefaultPackage() {
    if (`package` != null) {
        return
    }
    if (action !in allowedActions) {
        `package` = "com.obnevio"
    }
}

private val allowedActions = listOf(
        "com.obnevio.action.SAVE_NOTE_DONE",
        "com.obnevio.action.NOTE_UPDATED_INTERNAL",
        "com.obnevio.action.NOTE_UPLOADED",
        "com.obnevio.action.LOGOUT_DONE.V2",
        "com.obnevio.action.LOGOUT_DONE",
        "com.obnevio.action.SYNC_DONE",
        "com.android.launcher.action.INSTALL_SHORTCUT"
)
