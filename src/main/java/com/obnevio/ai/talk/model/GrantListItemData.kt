/*
 * One notebook or space entry: its guid and analyzed note count.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class GrantListItemData(
    val guid: String, val analyzedNoteCount: Int
)
