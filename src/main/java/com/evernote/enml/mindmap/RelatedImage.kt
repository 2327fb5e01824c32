/*
 * Holds the hash that identifies an image linked to a node.
 */
package com.evernote.enml.mindmap

import androidx.annotation.Keep

@Keep
data class RelatedImage(val hash: String) {

}
