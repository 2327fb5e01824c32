/*
 * Starts a fixed activity of another package through LauncherApps for the first user profile. It
 * uses the application context, so it can run as a dialog action without an activity.
 */
package com.obnevio.scannable

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.UserManager
import com.evernote.Evernote

object MagicHomeLauncher : Runnable {

    override fun run() {
        try {
            val context = Evernote.getAppContext()

            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager

            launcherApps.startMainActivity(ComponentName("com.obnevio.scannable",
                    "com.evernote.android.multishotcamera.magic.MagicHomeActivity"),
                    userManager.userProfiles[0], null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
