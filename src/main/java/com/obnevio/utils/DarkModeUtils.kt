/*
 * Applies the app's night-mode preference to AppCompat and reports which theme is in use. Below
 * Android 10 only the useDarkTheme preference counts. From Android 10 the useFollowSystem
 * preference, when on, overrides it, and getThemeName and isDarkMode follow the same rule. After a
 * mode is applied, a usage event is sent through Tracker only when
 * PrivacyPolicy.shouldShowUpdateNotice() returns true.
 */
package com.obnevio.utils

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.privacy.PrivacyPolicy
import app.ext.isNightMode

object DarkModeUtils {

private fun applyNightMode() {
    if (AppPrefs.useDarkTheme.value) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    } else {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}

@JvmStatic
fun applyDarkModeSetting() {
    // runCatching swallows any failure from setting the mode or from tracking, so callers never
    // see an exception.
    kotlin.runCatching {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyNightMode()
        } else {
            val isFollowSystem = AppPrefs.useFollowSystem.value
            if (isFollowSystem) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                applyNightMode()
            }
        }
        trackThemeUsage()
    }
}

private fun currentThemeName() = if (AppPrefs.useDarkTheme.value) "dark" else "light"
@JvmStatic
fun getThemeName() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
    currentThemeName()
} else {
    if (AppPrefs.useFollowSystem.value) {
        // With follow-system on, the answer comes from the app context's current night state, not
        // from useDarkTheme.
        if (Evernote.getAppContext().isNightMode()) {
            "dark"
        } else {
            "light"
        }
    } else {
        currentThemeName()
    }
}

@JvmStatic
fun isDarkMode() = getThemeName() == "dark"

private fun trackThemeUsage() {
    if (!PrivacyPolicy.shouldShowUpdateNotice()) {
        return
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        trackManualThemeUsage()
    } else {
        if (AppPrefs.useFollowSystem.value) {
            val extra = hashMapOf<String, String>()
            val service =
                Evernote.getAppContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            // A missing UiModeManager, or any night mode other than MODE_NIGHT_YES such as
            // MODE_NIGHT_AUTO, counts as normal_system_mode.
            if (service?.nightMode == UiModeManager.MODE_NIGHT_YES) {
                extra.put("ui_mode", "dark_system_mode")
            } else {
                extra.put("ui_mode", "normal_system_mode")
            }
            extra.put("android_system_version", "Android ${Build.VERSION.RELEASE}")
            Tracker.trackEvent("android_darkmode", "app_darkmode", "app_follow_system_on", null, extra)
        } else {
            trackManualThemeUsage()
        }
    }
}

private fun trackManualThemeUsage() {
    // For example, with the dark preference on and the system in night mode, this sends ui_mode
    // dark_manully_mode and android_system_ui_mode dark_system_mode under the
    // app_follow_system_off label.
    val extra = hashMapOf("ui_mode" to if (AppPrefs.useDarkTheme.value) "dark_manully_mode" else "normal_manully_mode")
    val service =
        Evernote.getAppContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (service?.nightMode == UiModeManager.MODE_NIGHT_YES) {
        extra.put("android_system_ui_mode", "dark_system_mode")
    } else {
        extra.put("android_system_ui_mode", "normal_system_mode")
    }
    extra.put("android_system_version", "Android ${Build.VERSION.RELEASE}")
    Tracker.trackEvent("android_darkmode", "app_darkmode", "app_follow_system_off", null, extra)
}
}
