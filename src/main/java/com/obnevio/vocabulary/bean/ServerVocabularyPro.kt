/*
 * Serializable record for one vocabulary entry as exchanged with the server; @Keep preserves its
 * field names for Gson mapping.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ServerVocabularyPro: Serializable {
    var guid: String = ""
    var language = 0
    var dictionary = 0
    var updateTime: Long = 0
    var labels: String? = ""
    var content: String? = null
    var hash: String? = null
    var name: String? = null
    var createTime: Long = 0
    var isActive: Boolean = false
}
