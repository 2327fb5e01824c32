package com.evernote.ui

import android.widget.Toast
import com.evernote.util.ToastUtils
import java.io.File
import java.io.IOException

/**
 * The test setting "export_database": copies the account's database file into the app's external files folder
 * ("export"), from where it can be pulled off the device.
 */
internal class CopyDatabaseThread(private val listener: PreferenceClickListener) : Thread() {

    override fun run() {
        val activity = listener.activity
        val name = activity.account.database.databaseName
        val source = activity.getDatabasePath(name)
        val target = File(File(activity.getExternalFilesDir(null) ?: activity.filesDir, "export"), name)
        try {
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            ToastUtils.show("Database exported to " + target.absolutePath, Toast.LENGTH_LONG)
        } catch (e: IOException) {
            TestPreferenceActivity.logger.error("export_database", e)
            ToastUtils.show("Export failed: " + e.message, Toast.LENGTH_LONG)
        }
    }
}
