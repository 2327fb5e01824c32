/*
 * Offers, at most once per calendar day, a dialog asking the user to exempt the app from battery
 * optimization, and only when a current activity exists and the app is not already exempt.
 * showIgnoreBatteryDialog gets the exemption state from isIgnoringBatteryOptimizations and the
 * last shown time from AppPrefs.IGNORE_BATTERY. The dialog cannot be dismissed by tapping outside
 * it, and its positive button passes control to IgnoreBatteryClickListener. Any failure on the way
 * makes the method return false.
 */
package com.obnevio.task.calendar.helper

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.text.format.DateUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.obnevio.R
import kotlin.math.abs

object BatteryOptimizationHelper {

    /**
     * Before Android M there is no battery optimization, so the app counts as exempt; any
     * exception counts as not exempt, so the dialog may still be offered.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        return runCatching {
            val powerManager = Evernote.getInstance().getSystemService(Context.POWER_SERVICE) as? PowerManager
            val packageName = Evernote.getInstance().packageName
            val ignoring = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                powerManager?.isIgnoringBatteryOptimizations(packageName) ?: false
            } else {
                true
            }
            ignoring
        }.getOrDefault(false)
    }

    @JvmStatic
    fun showIgnoreBatteryDialog(): Boolean {
        try {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return false
            if (!isIgnoringBatteryOptimizations()) {
                val lastShowDate = AppPrefs.IGNORE_BATTERY.value.toLong()
                // abs keeps isToday from getting a negative time, and the > 0 check means a zero
                // or negative stored value never suppresses the dialog.
                if (DateUtils.isToday(abs(lastShowDate)) && lastShowDate > 0) {
                    return false
                }
                activity.let {
                    val builder =
                        DialogFactory.createPaddedDialogBuilder(it)
                            .apply {
                                setCancelable(false)
                                setTitle(R.string.ignore_battery_title)
                                setMessage(R.string.ignore_battery_message)
                                setPositiveButton(
                                    R.string.ignore_battery_ok,
                                    IgnoreBatteryClickListener(it)
                                )
                                setNegativeButton(R.string.cancel, null)
                            }
                    // The time is stored before show, so if show throws, the dialog is still
                    // suppressed for the rest of the day.
                    runCatching { AppPrefs.IGNORE_BATTERY.setValue(System.currentTimeMillis()) }
                    builder.show()
                }
                // True only on the path that built and showed the dialog.
                return true
            }
        } catch (e: Throwable) {
        }
        return false
    }
}
