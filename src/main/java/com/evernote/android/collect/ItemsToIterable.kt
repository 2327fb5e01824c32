/*
 * Returns the same list unchanged, typed as an Iterable so it fits a function expecting that
 * shape.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessorItem

internal object ItemsToIterable : (List<MediaProcessorItem>) -> Iterable<MediaProcessorItem> {

    override fun invoke(items: List<MediaProcessorItem>): Iterable<MediaProcessorItem> {
        return items
    }
}
