package com.evernote.ui.widget

import android.os.Bundle
import android.preference.ListPreference
import android.preference.PreferenceScreen
import android.preference.TwoStatePreference
import androidx.appcompat.widget.Toolbar
import com.evernote.AppPrefs
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.R
import logging2.Logger2

/**
 * Settings page of the dark mode: a switch to follow the system's mode and, while it is off, a
 * choice of light or dark. The choice is saved and applied only through the toolbar's done item
 * (DarkModeDoneListener), which restarts the app.
 */
class DarkModePreferenceFragment : EvernotePreferenceFragment() {

    @JvmField
    var preferenceScreen: PreferenceScreen? = null

    @JvmField
    var followSystemSwitch: TwoStatePreference? = null

    @JvmField
    var darkModeSwitch: ListPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.dark_mode_preferences)
        val screen = getPreferenceScreen()
        preferenceScreen = screen
        val followSystem = findPreference(KEY_FOLLOW_SYSTEM) as TwoStatePreference
        val darkMode = findPreference(KEY_DARK_MODE) as ListPreference
        followSystemSwitch = followSystem
        darkModeSwitch = darkMode
        followSystem.isChecked = AppPrefs.useFollowSystem.value
        darkMode.value = if (AppPrefs.useDarkTheme.value) "dark" else "light"
        // Following the system leaves nothing to choose by hand.
        if (followSystem.isChecked) {
            screen.removePreference(darkMode)
        }
        followSystem.onPreferenceChangeListener = DarkModeSwitchListener(this)
    }

    override fun onResume() {
        super.onResume()
        toolbar()?.apply {
            menu.clear()
            inflateMenu(R.menu.dark_mode_preferences)
            setOnMenuItemClickListener(DarkModeDoneListener(this@DarkModePreferenceFragment))
        }
    }

    override fun onPause() {
        toolbar()?.apply {
            menu.clear()
            setOnMenuItemClickListener(null)
        }
        super.onPause()
    }

    private fun toolbar(): Toolbar? = getActivity()?.findViewById(R.id.toolbar)

    companion object {
        val LOG: Logger2 = Logger2.forClass(DarkModePreferenceFragment::class.java)

        const val KEY_FOLLOW_SYSTEM = "DARK_MODE_FOLLOW_SYSTEM"
        const val KEY_DARK_MODE = "DARK_MODE"
    }
}
