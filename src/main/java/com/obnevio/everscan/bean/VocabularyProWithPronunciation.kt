/*
 * Extends VocabularyPro with a name and a pid, and @Keep guards it against removal by code
 * shrinking.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class VocabularyProWithPronunciation : VocabularyPro() {
    var name: String? = null
    var pid: Long = 0
}
