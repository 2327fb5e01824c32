/*
 * Extends Vocabulary with structure, device, dictionary, label, language and sync fields; a new
 * instance starts dirty and active with zero sync time.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
open class VocabularyPro : Vocabulary() {
    var is_structure = 0
    var source_device = 0
    var dictionary_type = 0
    var labels: String?= null
    var language = 0
    var resource_hash: String? = null // 数据的hash
    /**
     * Both dirty and active start true for every newly created instance.
     */
    var dirty = true
    var active = true
    var sync_time: Long = 0 // 同步时间

    var british = false
    var american = false

    var letter: String? = null // 字母

    /**
     * Lists only the fields declared here, leaving out the inherited id, key and value.
     */
    override fun toString(): String {

        return "VocabularyPro(is_structure=$is_structure, source_device=$source_device, dictionary_type=$dictionary_type, labels=$labels, language=$language, resource_hash=$resource_hash, dirty=$dirty, active=$active, sync_time=$sync_time, british=$british, american=$american, letter=$letter)"
    }
}
