/*
 * A predicate that passes an item only when its processor decision is anything other than ACTIVE.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem

internal object NotActiveFilter : (MediaProcessorItem) -> Boolean {

    override fun invoke(item: MediaProcessorItem): Boolean {
        return item.decision != MediaProcessorDecision.ACTIVE
    }
}
