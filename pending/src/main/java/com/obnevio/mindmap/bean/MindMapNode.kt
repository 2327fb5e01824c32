/*
 * Tree node pairing an optional image with an optional list of child nodes.
 */
package com.obnevio.mindmap.bean

import androidx.annotation.Keep

@Keep
data class MindMapNode(
    var relatedImage: Image?,
    var children: List<MindMapNode>?
)
