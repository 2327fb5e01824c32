/*
 * Builds a page-upload body: the bytes are Base64-encoded through `Base64Codec`, the page guid
 * goes under `page`, and the view size is always sent as 176 by 250.
 */
package com.obnevio.ralverix.request

import codec.Base64Codec
import org.json.JSONObject

class UploadPageBodyProvider(
    private val favoriteGuid: String,
    private val pageGuid: String,
    private val degreeRotation: Int,
    private val data: ByteArray
) : () -> String {
    override fun invoke(): String {
        return JSONObject().apply {
            put("favoriteGuid", favoriteGuid)
            put("page", pageGuid)
            put("degreeRotation", degreeRotation)
            put("data", Base64Codec.encode(data))
            put("viewSizeWidth", 176)
            put("viewSizeHeight", 250)
        }.toString()
    }
}
