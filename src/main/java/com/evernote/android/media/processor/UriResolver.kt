package com.evernote.android.media.processor

import android.net.Uri

/** Resolves a uri to the path of a file that holds its content, or null when there is none. */
interface UriResolver {
    fun resolve(uri: Uri): String?
}
