/*
 * Wraps a single required string id, with a Moshi JSON adapter.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptoBlockId(
    val id: String
)
