/*
 * Four required string properties, with no JSON adapter annotation on this class.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DecryptionRequest(
    val cipherText: String,
    val cipher: String,
    val hint: String,
    val id: String
)
