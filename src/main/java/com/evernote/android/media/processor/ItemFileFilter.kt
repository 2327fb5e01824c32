package com.evernote.android.media.processor

import java.io.File
import java.io.FileFilter

/**
 * Filter to list and find files in system that may be connected to the [MediaProcessorItem] and
 * its versions.
 */
class ItemFileFilter(val item: MediaProcessorItem) : FileFilter {
    override fun accept(file: File): Boolean {
        return file.name.startsWith(item.name) && file.name.contains(item.hash)
    }
}
