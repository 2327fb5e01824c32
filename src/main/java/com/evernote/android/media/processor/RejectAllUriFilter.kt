/*
 * A Uri predicate that rejects every Uri by returning false.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal object RejectAllUriFilter : (Uri) -> Boolean {
    override fun invoke(p1: Uri): Boolean {
        return false
    }
}
