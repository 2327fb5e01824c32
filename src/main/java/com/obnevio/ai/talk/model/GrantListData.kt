/*
 * Holds notebook and space entries; either list may be null.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class GrantListData(
    val notebooks: List<GrantListItemData>? = null,
    val spaces: List<GrantListItemData>? = null
)
