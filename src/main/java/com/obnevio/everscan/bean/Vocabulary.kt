/*
 * Serializable base record for a vocabulary entry, holding an id, a key/value pair and creation
 * and update timestamps; VocabularyPro extends it.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class Vocabulary : Serializable{
    var id: String? = null
    var key: String? = null
    var value: String? = null
    var create_time: Long = 0
    var update_time: Long = 0

    /**
     * The string form shows only id, key and value, never the two timestamps.
     */
    override fun toString(): String {
        return "Recording: {" +
                "id=" + id +
                ", key=" + key +
                ", value=" + value +
                '}'
    }
}
