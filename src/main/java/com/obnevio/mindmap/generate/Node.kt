/*
 * Recursive tree node whose parent links to another node by id, not by object.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
    val id: String,
    val name: String,
    val parent: String? = null,
    val relatedUrl: RelatedUrl? = null,
    val children: List<Node>? = null
)
