/*
 * Pairs a resource hash with a base URL string.
 */
package com.obnevio.mindmap.bean

import androidx.annotation.Keep

@Keep
data class MindMapResourceBaseUrl(
    var hash: String,
    var baseUrl: String
)
