/*
 * Plain holder for an excerpt record with id, title, content, size, hash and creation and update
 * times; the numeric fields default to zero.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class Excerpt {
    var id: String? = null
    var title: String? = null
    var size: Long = 0
    var hash: String? = null
    var content: String? = null
    var create_time: Long = 0
    var update_time: Long = 0

    /**
     * Leaves out both timestamps and prints content in full.
     */
    override fun toString(): String {
        return "Excerpt: {" +
                "id=" + id +
                ", title=" + title +
                ", size=" + size +
                ", hash=" + hash +
                ", content=" + content +
                '}'
    }
}
