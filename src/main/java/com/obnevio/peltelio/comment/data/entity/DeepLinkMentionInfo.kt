/*
 * Holds a mention deep link's comment, thread and owner identifiers.
 */
package com.obnevio.peltelio.comment.data.entity

import androidx.annotation.Keep

@Keep
data class DeepLinkMentionInfo(val commentGuid: String, val ownerId: Int, val threadGuid: String)
