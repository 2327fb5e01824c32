/*
 * Maps every process type to its own log file in a logs folder under the app files directory,
 * creating the folder on demand; a null value means it could not be made.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.ProcessType
import dagger.internal.Factory
import java.io.File
import java.util.Locale
import javax.inject.Provider

class LogFileMapProvider(
    private val contextProvider: Provider<Context>
): Factory<Map<ProcessType, File?>> {

    override fun get(): Map<ProcessType, File?> {
        val context = contextProvider.get()
        return ProcessType.values().associateWith {
            getProcessLogFile(it, context.filesDir)
        }
    }

    private fun getProcessLogFile(processType: ProcessType, rootLogDir: File): File? {
        val logDir = File(rootLogDir, "logs")
        if (!logDir.exists()) {
            synchronized(LogConstants.Companion) {
                // Rechecked under the lock so a folder another thread just made isn't taken as a
                // failure.
                if (!logDir.exists() && !logDir.mkdirs()) return null
            }
        }

        return File(logDir, "log_${processType.name.toLowerCase(Locale.US)}.txt")
    }
}
