/*
 * Privacy preference screen. The clipboard-read switch is set from AppPrefs.clipboardReadAllow,
 * and its changes go to a ClipboardSwitchChangeListener built with the switch itself. The tip
 * entry is set to show its full summary in 12-size text.
 */
package com.evernote.ui.widget

import android.os.Bundle
import android.preference.TwoStatePreference
import com.evernote.AppPrefs
import com.evernote.ui.EvernotePreference
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.R

class PrivacyPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.privacy_preferences)

        val preferenceSwitchReadClipboard =
            findPreference("SWITCH_READ_CLIPBOARD") as TwoStatePreference

        val isClipboardReadAllow = AppPrefs.clipboardReadAllow.value
        preferenceSwitchReadClipboard.run {
            isChecked = isClipboardReadAllow
            onPreferenceChangeListener = ClipboardSwitchChangeListener(preferenceSwitchReadClipboard)
        }
        findPreference("TIP_SWITCH_READ_CLIPBOARD").run {
            (this as EvernotePreference).also {
                // A large line limit keeps the long tip summary from being cut off.
                it.setSummaryMaxLines(999)
                it.setSummaryTextSize(12f)
            }
        }
    }
}
