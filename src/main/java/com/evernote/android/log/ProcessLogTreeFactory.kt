package com.evernote.android.log

import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.log.FileLogTree as FileTree
import java.io.File

class ProcessLogTreeFactory (
    private val process: ProcessType,
    private val logFiles: Map<ProcessType, File>
): FileTreeFactory {
    override fun createFileTree(): FileTree? {
        return logFiles[process]?.let {
            // The main process gets a bigger log file than the other processes
            FileTree(it, if (process == ProcessType.MAIN) 10_000_000L else 3_000_000L)
        }
    }
}
