/*
 * Records the clipboard-reading switch choice. It derives the new value by inverting the switch's
 * pre-change state, stores that value in AppPrefs.clipboardReadAllow, and sends a matching open or
 * close tracking event.
 */
package com.evernote.ui.widget

import android.preference.Preference
import android.preference.TwoStatePreference

import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker

class ClipboardSwitchChangeListener(private val readClipboardSwitch: TwoStatePreference) : Preference.OnPreferenceChangeListener {


    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        // change事件发生的时候 开关的状态是 改变之前的状态
        // 如果状态是 关 ->准备变为开
        val isOpen = !readClipboardSwitch.isChecked
        // newValue is never read; the stored flag comes only from inverting isChecked.
        AppPrefs.clipboardReadAllow.setValue(isOpen)
        if (isOpen) {
            Tracker.trackEvent("Clipboard_switch", "Clipboard_switch_open", "open", null)
        } else {
            Tracker.trackEvent("Clipboard_switch", "Clipboard_switch_close", "close", null)
        }
        // Returning true accepts the change, so the switch flips.
        return true
    }
}
