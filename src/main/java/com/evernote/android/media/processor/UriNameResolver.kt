/*
 * Maps a uri, which may be null, to a non-null name.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface UriNameResolver {
    fun resolveName(uri: Uri?): String
}
