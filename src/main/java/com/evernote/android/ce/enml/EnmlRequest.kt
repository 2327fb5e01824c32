package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

/**
 * Keys missing from JSON take these defaults through the mask path in EnmlRequestJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class EnmlRequest(
    val type: String = "enml",
    val resetChangesState: Boolean = false,
    val cryptInfo: List<CryptInfo>? = null
)
