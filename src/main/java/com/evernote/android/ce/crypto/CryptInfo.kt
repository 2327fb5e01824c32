/*
 * Six required, non-null string properties, with a Moshi JSON adapter requested by annotation.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptInfo(
    val id: String,
    val length: String,
    val cipher: String,
    val hint: String,
    val cipherText: String,
    val plainText: String
)
