/*
 * Maps every process type to its own log file in the "logs" folder under the app's files
 * directory. A process gets null when that folder cannot be created.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.ProcessType as AppProcess
import dagger.internal.Factory
import java.io.File
import java.util.Locale
import javax.inject.Provider

private const val LOG_DIRECTORY_NAME = "logs"

private const val LOG_FILE_PREFIX = "log_"

private const val LOG_FILE_FORMAT = ".txt"

class LogFilesProvider(
    private val contextProvider: Provider<Context>
) : Factory<Map<AppProcess, File?>> {

    override fun get(): Map<AppProcess, File?> {
        val context = contextProvider.get()
        return AppProcess.values().associate {
            // Lowercasing with Locale.US keeps the file name the same whatever the device language
            // is, e.g. MAIN becomes "main".
            val processName = it.name.lowercase(Locale.US)
            val directory = File(context.filesDir, LOG_DIRECTORY_NAME)
            // The lock on the LogSettings companion lets only one thread create the folder at a
            // time. The second exists() check covers a thread that created it while this one
            // waited.
            val logFile = if (directory.exists() ||
                synchronized(LogSettings) { directory.exists() || directory.mkdirs() }
            ) {
                // For example, MAIN maps to logs/log_main.txt.
                File(directory, "$LOG_FILE_PREFIX$processName$LOG_FILE_FORMAT")
            } else {
                null
            }
            Pair(it, logFile)
        }
    }
}
