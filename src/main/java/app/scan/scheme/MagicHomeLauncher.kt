/*
 * Runnable used as a dialog button action. LAUNCH starts a fixed activity in another package
 * through LauncherApps for the first user profile, and NOOP does nothing.
 */
package app.scan.scheme

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.UserManager
import com.evernote.Evernote

class MagicHomeLauncher(@JvmField val kind: Int) : Runnable {
    // kind 0 opens the scanner app's home screen, kind 1 does nothing
    override fun run() = when (kind) {
        0 -> launchMagicHome()
        1 -> Unit
        else -> throw NullPointerException()
    }

    /**
     * Any failure while getting the services or starting the activity is printed and swallowed, so
     * the button press simply has no effect.
     */
    private fun launchMagicHome() {
        try {
            val context = Evernote.getAppContext()
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            launcherApps.startMainActivity(
                ComponentName("com.obnevio.scannable", "com.evernote.android.multishotcamera.magic.MagicHomeActivity"),
                userManager.userProfiles[0],
                null,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        val LAUNCH = MagicHomeLauncher(0)

        @JvmField
        val NOOP = MagicHomeLauncher(1)
    }
}
