package com.obnevio.everheadset.floatwindow

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Whether the app may draw float windows over other apps. Before Android 6 the manifest grant is
 * enough; from Android 6 the user grants it in the system settings.
 */
object FloatWindowPermission {

    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
