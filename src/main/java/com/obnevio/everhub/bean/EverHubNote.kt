/*
 * Holds a note's guid and title, plus a published flag that can change.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
data class EverHubNote(
    var guid: String,
    var title: String
) {
    /**
     * Declared outside the constructor, so it starts false and equals, hashCode and copy ignore
     * it.
     */
    var isPublished: Boolean = false
}
