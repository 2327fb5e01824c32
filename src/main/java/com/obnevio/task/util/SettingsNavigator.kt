package com.obnevio.task.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Build

/**
 * Opens the system screen where the user lets the app run in the background: the maker's
 * auto-start / background manager when the device has one, else the battery optimisation list,
 * else the app's details screen.
 */
object SettingsNavigator {

    private val makerScreens = mapOf(
        "xiaomi" to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "redmi" to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "huawei" to listOf(
            "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/.optimize.process.ProtectActivity"),
        "honor" to listOf("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"),
        "oppo" to listOf(
            "com.coloros.safecenter/.startupapp.StartupAppListActivity",
            "com.coloros.safecenter/.permission.startup.StartupAppListActivity"),
        "vivo" to listOf(
            "com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager",
            "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity"),
        "meizu" to listOf("com.meizu.safe/.permission.SmartBGActivity"),
        "samsung" to listOf("com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity")
    )

    /** Returns true when a settings screen was started. */
    @JvmStatic
    fun openSettings(activity: Activity): Boolean {
        val maker = Build.MANUFACTURER.orEmpty().lowercase()
        val candidates = makerScreens[maker].orEmpty().mapNotNull { ComponentName.unflattenFromString(it) }
            .map { Intent().setComponent(it) } +
            Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS") +
            Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(android.net.Uri.fromParts("package", activity.packageName, null))
        for (intent in candidates) {
            if (intent.resolveActivity(activity.packageManager) == null) continue
            if (runCatching { activity.startActivity(intent) }.isSuccess) return true
        }
        return false
    }
}
