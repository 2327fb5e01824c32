/*
 * A filter over a Uri and media item that accepts every pair.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal object AcceptAllFilter : (Uri, MediaProcessorItem) -> Boolean {
    override fun invoke(p1: Uri, p2: MediaProcessorItem): Boolean {
        return true
    }
}
