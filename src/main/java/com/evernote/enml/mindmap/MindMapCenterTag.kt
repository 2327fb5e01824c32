/*
 * Gathers the root node's image hash, then every hash from its child subtrees; a null image or
 * null child list adds nothing.
 */
package com.evernote.enml.mindmap

import androidx.annotation.Keep

@Keep
data class MindMapCenterTag(val children: List<MapMapChildrenTag>?, val relatedimage: RelatedImage?) {
    fun ImageResList(): Collection<String> {
        val imageResList = ArrayList<String>()
        if (relatedimage != null) {
            imageResList.add(relatedimage.hash)
        }
        children?.forEach { tag -> imageResList.addAll(tag.ImageResList()) }
        return imageResList
    }
}
