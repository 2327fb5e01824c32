package com.obnevio.task.util

import android.app.Activity
import android.widget.Toast
import com.obnevio.R

/**
 * Tells the user, before the system settings open, what to turn off there so that reminders
 * arrive on time.
 */
object SettingsGuideUtil {
    @JvmStatic
    fun showGuide(activity: Activity) {
        if (activity.isFinishing) return
        Toast.makeText(activity, R.string.save_power_desc, Toast.LENGTH_LONG).show()
    }
}
