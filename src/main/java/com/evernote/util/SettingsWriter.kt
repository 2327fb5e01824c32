package com.evernote.util

/**
 * Changes the settings of a [SettingsSource] (AppUpgrader drops settings an old version wrote).
 */
class SettingsWriter(private val source: SettingsSource) {

    /** Deletes the setting [key]; a key that is not there is left as it is. */
    fun remove(key: String) {
        source.preferences.edit().remove(key).apply()
    }
}
