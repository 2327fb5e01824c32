/*
 * Explains battery optimization and sends the user to the screen where the app can be exempted
 * from it. The button calls openBatterySettings, which sets isSettingsOpened. The next onResume
 * asks PowerManager whether the app is now exempt, finishes the activity if so, and then clears
 * the flag.
 */
package com.obnevio.task.calendar

import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.Html
import com.evernote.ui.EvernoteActivity
import com.evernote.util.CrashReporter
import com.obnevio.R
import kotlinx.android.synthetic.main.activity_battery_opt_desc.*

class BatteryOptDescActivity : EvernoteActivity() {

    private var isSettingsOpened = false

    private fun openBatterySettings() {
        runCatching {
            // Below API 23 no screen is opened, yet the flag is still set, and onResume then
            // treats the app as exempt.
            if (Build.VERSION.SDK_INT >= 23) {
                val result = runCatching {
                    // On devices that match this model or manufacturer check, the high-power apps
                    // settings component is launched directly.
                    if ("xiaomi".equals(Build.MODEL, ignoreCase = true) || "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
                        val intent = Intent("android.intent.action.MAIN")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addCategory("android.intent.category.LAUNCHER")
                        intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.Settings\$HighPowerApplicationsActivity"))
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                        startActivity(intent)
                    }
                }
                // If the first launch threw, this retries the standard action, and a failure there
                // is caught by the outer runCatching.
                if (result.exceptionOrNull() != null) {
                    val intent = Intent()
                    intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                    startActivity(intent)
                }
            }
        }
        isSettingsOpened = true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_battery_opt_desc)
        val string = getString(R.string.ignore_battery_desc)
        tv_desc.setText(if (CrashReporter.isNougatOrLater()) Html.fromHtml(string, 0) else Html.fromHtml(string))
        tv_go_to_settings.setOnClickListener { openBatterySettings() }
        iv_left.setOnClickListener { finish() }
    }

    override fun onResume() {
        if (isSettingsOpened) {
            val result = runCatching {
                val manager = getSystemService("power") as? PowerManager
                if (Build.VERSION.SDK_INT >= 23) {
                    // A missing PowerManager counts as not exempt.
                    manager?.isIgnoringBatteryOptimizations(getPackageName()) ?: false
                } else {
                    true
                }
            }
            // Any exception gives false, so the activity stays open.
            if (result.getOrDefault(false)) {
                finish()
            }
        }
        super.onResume()
        // The flag is cleared after the check, so only the first resume after opening settings is
        // tested.
        isSettingsOpened = false
    }
}
