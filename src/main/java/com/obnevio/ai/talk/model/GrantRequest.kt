/*
 * Takes an all-grant flag plus optional guid lists to add or remove; unset lists stay null.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep

@Keep
data class GrantRequest(
    val isAllGrant: Boolean,
    val notebooks: List<String>? = null,
    val spaces: List<String>? = null,
    val removeGrantNotebooks: List<String>? = null,
    val removeGrantSpaces: List<String>? = null,
)
