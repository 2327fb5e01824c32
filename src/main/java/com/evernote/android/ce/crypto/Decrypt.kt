/*
 * Pairs a required plainText string with an optional CryptoBlockId.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Decrypt(
    val plainText: String,
    val cryptInfo: CryptoBlockId?
)
