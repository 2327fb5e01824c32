/*
 * Holds a stored config with its version and environment; toString leaves out content.
 */
package com.obnevio.peltelio.ai.utils

import androidx.annotation.Keep

@Keep
data class LocalAiAssistantApolloConfig(
    val version: Int,
    val env: String,
    val content: String
) {
    // content 不输出
    override fun toString(): String {
        return "LocalAiAssistantApolloConfig(version=$version, env='$env')"
    }
}
