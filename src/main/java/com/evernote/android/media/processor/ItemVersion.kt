/*
 * Two item versions, each with a suffix that file-name filters match.
 */
package com.evernote.android.media.processor

enum class ItemVersion(val suffix: String) {
    ORIGINAL("_old"),
    NEW("_new")
}
