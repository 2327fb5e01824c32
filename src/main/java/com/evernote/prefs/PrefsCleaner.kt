package com.evernote.prefs

import android.content.Context
import com.evernote.AppPrefs
import com.evernote.client.AccountManager2 as AccountManager
import com.evernote.client.AccountInfo2 as AccountInfo
import java.io.File

class PrefsCleaner(
    private val context: Context,
    private val accountManager: AccountManager
) {

    /**
     * Only an OutOfMemoryError triggers cleanup; any other throwable leaves the files untouched.
     */
    fun deleteOrphanedPrefFiles(throwable: Throwable) {
        if (throwable is OutOfMemoryError) {
            // We delete large preference files (which may cause OOM errors). We use some
            // specifics about the preference file names to support the easiest cases:
            // The app's preference file
            // The preference files with at least one account identified by their id

            val prefsStorage = File(context.filesDir.parentFile, "shared_prefs")
            // shared_prefs sits next to filesDir in the app data directory; if it is absent there
            // is nothing to scan.
            if (!prefsStorage.exists()) {
                // Nothing to do
                return
            }

            // The id name of the preferences file from single preference files
            val defaultPreferencesName = AppPrefs.preferencesName(context) + ".xml"

            // The preferences files from all accounts
            val accountPrefsNames = accountManager.getAccounts().map { account ->
                AccountInfo.preferencesName(account.id()) + ".xml"
            }

            // A file is deleted only if it is over the size limit and its name matches neither the
            // app's file nor any current account's file. In-use files are kept even when large.
            prefsStorage
                .listFiles()
                .asSequence()
                // Just take large files
                .filter(LargePrefFileFilter())
                // Just take orphaned files (files which are not used)
                .filterNot(OrphanPrefFileFilter(defaultPreferencesName, accountPrefsNames))
                .forEach { orphanedPrefFile ->

                // Remove the large file as it's not used
                orphanedPrefFile.delete()
            }
        }
    }

    class LargePrefFileFilter : (File) -> Boolean {

        override fun invoke(prefsFile: File): Boolean {
            // The limit is 1,000,000 bytes, so a file of 1,000,001 bytes qualifies; directories
            // never do.
            return prefsFile.isFile && prefsFile.length() > 1000000L // Use 1 MB instead of 1 MiB
        }
    }

    class OrphanPrefFileFilter(
        private val defaultPreferencesName: String,
        private val accountPrefNames: List<String>
    ) : (File) -> Boolean {

        /**
         * True means the file is in use; callers drop these with filterNot.
         */
        override fun invoke(prefsFile: File): Boolean {
            return prefsFile.name == defaultPreferencesName ||
                    accountPrefNames.contains(prefsFile.name)
        }
    }
}
