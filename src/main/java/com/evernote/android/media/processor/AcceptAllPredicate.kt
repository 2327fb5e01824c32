/*
 * A uri and item predicate that accepts every pair.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal object AcceptAllPredicate : (Uri, MediaProcessorItem) -> Boolean {
    override fun invoke(uri: Uri, item: MediaProcessorItem) = true
}
