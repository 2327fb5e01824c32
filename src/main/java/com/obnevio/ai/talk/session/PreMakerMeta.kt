/*
 * Flags read by PreEventMarker: object plus text means reply from notes, object alone means search
 * notes.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class PreMakerMeta(
    val containsTextEvent: Boolean,
    val containsObjectEvent: Boolean
)
