/*
 * Link attached to a Node, with all three fields required strings.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(val type: String, val url: String, val title: String)
