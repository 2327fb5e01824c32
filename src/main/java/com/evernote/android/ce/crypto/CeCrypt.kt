/*
 * Holds one required Decrypt value, with a Moshi adapter requested by annotation.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeCrypt(
    val decrypt: Decrypt
)
