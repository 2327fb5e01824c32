/*
 * Holds a list of hot word strings, which is empty by default.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class GetHotWordsData(
    val hotWord: List<String> = listOf()
)
