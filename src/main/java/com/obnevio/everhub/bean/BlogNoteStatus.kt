/*
 * Pairs a note guid with its publish status code.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
data class BlogNoteStatus(
        var noteGuid: String,
        var publishStatus: Int
) {
    /**
     * Only codes 1 and 2 count as published; any other value, 0 included, returns false.
     */
    fun isPublished(): Boolean {
        return publishStatus == 1 || publishStatus == 2
    }
}
