/*
 * Describes an attached object by its type, with an optional mime, guid, url, resource hash and
 * size. Only mime is mutable.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ObjectMeta(
        val objectType: String,
        var mime: String? = null,
        val guid: String? = null,
        val url: String? = null,
        val resourceHash: String? = null,
        val resourceSize: Long? = null
)
