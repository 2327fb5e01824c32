/*
 * Notebook and space guid lists, both defaulting to null.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class RemoveGrantRequest(
    val notebooks: List<String>? = null,
    val spaces: List<String>? = null
)
