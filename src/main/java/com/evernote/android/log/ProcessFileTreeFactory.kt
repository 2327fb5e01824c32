/*
 * Makes the file log tree for one process type from the shared map of log files. A process with a
 * null entry gets no tree, so it does no file logging.
 */
package com.evernote.android.log

import com.evernote.android.arch.appstart.ProcessType as AppProcess
import com.evernote.android.arch.log.FileLogTree
import java.io.File

class ProcessFileTreeFactory(
    private val process: AppProcess,
    private val logFiles: Map<AppProcess, File?>
) : FileTreeFactory {

    override fun createFileTree(): FileLogTree? {
        val file = logFiles[process] ?: return null
        // The main process gets a limit of 50_000_000 and every other process gets 3_000_000.
        val maxSize = if (process == AppProcess.MAIN) 50_000_000L else 3_000_000L
        return FileLogTree(file, maxSize)
    }
}
