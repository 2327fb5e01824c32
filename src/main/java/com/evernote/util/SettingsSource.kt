package com.evernote.util

import android.content.SharedPreferences
import com.evernote.AppPreferences

/**
 * Where the app-wide settings (those of no account, such as the old "global_" counters) are kept:
 * the default preferences.
 */
class SettingsSource(val preferences: SharedPreferences = AppPreferences.getDefaultPreferences())
