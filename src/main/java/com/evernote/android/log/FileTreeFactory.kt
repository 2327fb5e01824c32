/*
 * Lets a log manager get the file log tree for its process, or null.
 */
package com.evernote.android.log

import com.evernote.android.arch.log.FileLogTree

interface FileTreeFactory {
    fun createFileTree(): FileLogTree?
}
