/*
 * Collects image hashes from this node and its whole subtree, depth-first: the node's own hash
 * comes first, then each child's hashes in list order.
 */
package com.evernote.enml.mindmap

import androidx.annotation.Keep

@Keep
data class MapMapChildrenTag(val children: List<MapMapChildrenTag>?, val relatedimage: RelatedImage?) {
    fun ImageResList(): Collection<String> {
        val imageResList = ArrayList<String>()
        if (relatedimage != null) {
            imageResList.add(relatedimage.hash)
        }
        children?.forEach { tag -> imageResList.addAll(tag.ImageResList()) }
        return imageResList
    }

}
