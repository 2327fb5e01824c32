package com.evernote.ui

import android.text.format.Formatter
import android.widget.Toast
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import java.io.File

/**
 * The test setting "show_account_size": how much the account takes on the device, its database and its folder
 * (notes' resources, drafts, caches), shown and logged.
 */
internal class StorageDumpThread(private val listener: PreferenceClickListener) : Thread() {

    override fun run() {
        val activity = listener.activity
        val account = activity.account
        val database = activity.getDatabasePath(account.database.databaseName)
        val databaseSize = if (database.isFile) database.length() else 0L
        val folder = AccountUtils.file().getUserDir(account.userId, false)
        val folderSize = if (folder == null) 0L else sizeOf(File(folder))
        val text = "Account size: " + Formatter.formatFileSize(activity, databaseSize + folderSize) +
            " (database " + Formatter.formatFileSize(activity, databaseSize) +
            ", files " + Formatter.formatFileSize(activity, folderSize) + ")"
        TestPreferenceActivity.logger.debug(text, null)
        ToastUtils.show(text, Toast.LENGTH_LONG)
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()
}
