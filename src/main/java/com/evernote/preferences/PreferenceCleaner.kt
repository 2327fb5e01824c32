/*
 * Deletes oversized preference files after an out-of-memory failure, and only the app's default
 * preferences file and one file per account.
 */
package com.evernote.preferences

import android.content.Context
import account.AccountManager2
import java.io.File

class PreferenceCleaner(private val context: Context, private val accountManager: AccountManager2) {

    /**
     * After an OutOfMemoryError, deletes the default and per-account preference files that exceed 1,000,000 bytes.
     */
    fun clearOversizedPrefs(e: Throwable?) {
        if (e !is OutOfMemoryError) {
            return
        }
        // The shared_prefs folder sits beside filesDir inside the app's data directory.
        val prefDir = File(context.filesDir.parentFile, "shared_prefs")
        if (!prefDir.exists()) {
            return
        }
        val defaultPreferencesName = "${context.packageName}_preferences.xml"
        val accountPrefNames =
            accountManager.accounts.map { "${it.getUserId()}.pref" + ".xml" }
        prefDir.listFiles()
            .asSequence()
            .filter { it.isFile && it.length() > 1000000L }
            .filter { it.name == defaultPreferencesName || accountPrefNames.contains(it.name) }
            .forEach { it.delete() }
    }
}
