/*
 * Carries hot words to add and hot words to delete; both lists default to empty.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class SaveHotWordsRequest(
    val addHotWords: List<String> = emptyList(),
    val deleteHotWords: List<String> = emptyList()
)
