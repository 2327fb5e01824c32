package com.evernote.android.media.processor

import java.io.File
import java.io.FileFilter

// Accepts files that belong to the item and carry the suffix of the given version.
class ItemFileFilter2(
    val item: MediaProcessorItem,
    val type: ItemVersion
) : FileFilter {

    /**
     * The name must start with the item name. Hash and suffix may appear anywhere, in either
     * order.
     */
    override fun accept(file: File): Boolean =
        file.name.startsWith(item.name)
            && file.name.contains(item.hash)
            && file.name.contains(type.suffix)

}
