package com.evernote.android.arch.appstart

import android.content.Context
import android.os.Build

/**
 * The app's version at this start and the version it was upgraded from. The application writes
 * "prev_version_code" to the default preferences when it finds an upgrade; without one (a fresh
 * install) the previous version is the current one.
 */
class AppVersionInfo(val versionCode: Long, val previousVersionCode: Long) {

    companion object {
        @JvmStatic
        fun read(context: Context): AppVersionInfo {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
            // The same file and mode as AppPreferences.getAppPreferences, so a value written by
            // another process is seen.
            @Suppress("DEPRECATION")
            val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
            val previous = prefs.getInt("prev_version_code", -1)
            return AppVersionInfo(versionCode, if (previous == -1) versionCode else previous.toLong())
        }
    }
}
