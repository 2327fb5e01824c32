package com.obnevio.ralverix.util

import com.bumptech.glide.load.model.Headers
import com.evernote.util.AccountUtils

/**
 * Headers of the favorite cover requests to the common-services binary-datas endpoint: the account's
 * token as yxbj-auth-token (as that endpoint takes it), read afresh per request.
 */
object CoverRequestHeaders : Headers {
    override fun getHeaders(): Map<String, String> =
        mapOf("yxbj-auth-token" to (AccountUtils.defaultAccount().info().authToken() ?: ""))
}
