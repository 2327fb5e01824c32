/*
 * A completion callback that removes its uri from the owner's storage, whether a list or an error
 * arrived.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal class UriRemovalCallback(
    private val owner: MediaProcessor,
    private val uri: Uri
) : (List<MediaProcessorItem>?, Throwable?) -> Unit {
    override fun invoke(v: List<MediaProcessorItem>?, t: Throwable?) {
        owner.storage.removeUri(uri)
    }
}
