package com.obnevio.everheadset.floatwindow

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Whether the app may draw float windows over other apps, and the way to ask for it. Before
 * Android 6 the manifest grant is enough; from Android 6 the user grants it in the system settings.
 */
object FloatWindowPermissions {

    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Opens the system screen where the user lets this app draw over other apps. False when the
     * device has no such screen; true before Android 6, where there is nothing to ask.
     */
    @JvmStatic
    fun requestPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** The guide's button: the same settings screen as [requestPermission]. */
    @JvmStatic
    fun openSettings(activity: Activity) {
        requestPermission(activity)
    }
}
