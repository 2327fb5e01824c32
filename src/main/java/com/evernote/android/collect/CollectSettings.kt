package com.evernote.android.collect

import android.content.Context
import android.content.SharedPreferences

/**
 * The gallery's own settings: whether the gallery is opened for the first time, whether its FLE
 * (the landing screen) was shown, and the state the user reached (see the STATE_ constants).
 */
class CollectSettings(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("collect_settings", Context.MODE_PRIVATE)

    var isFirstLaunch: Boolean
        get() = preferences.getBoolean(PREF_FIRST_LAUNCH, true)
        set(value) = preferences.edit().putBoolean(PREF_FIRST_LAUNCH, value).apply()

    var isFleShown: Boolean
        get() = preferences.getBoolean(PREF_FLE_SHOWN, false)
        set(value) = preferences.edit().putBoolean(PREF_FLE_SHOWN, value).apply()

    var state: Int
        get() = preferences.getInt(PREF_STATE, STATE_NEW)
        set(value) = preferences.edit().putInt(PREF_STATE, value).apply()

    /** Forgets all settings, so the gallery opens as for the first time. */
    fun reset() {
        preferences.edit().clear().apply()
    }

    companion object {
        /** The gallery was never opened. */
        const val STATE_NEW = 0
        /** The FLE is shown, the user did not go on to the gallery yet. */
        const val STATE_FLE = 1
        /** The user went on from the FLE to the gallery. */
        const val STATE_GALLERY = 2

        private const val PREF_FIRST_LAUNCH = "PREF_FIRST_LAUNCH"
        private const val PREF_FLE_SHOWN = "PREF_FLE_SHOWN"
        private const val PREF_STATE = "PREF_STATE"
    }
}
