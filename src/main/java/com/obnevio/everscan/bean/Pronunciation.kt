package com.obnevio.everscan.bean

import androidx.annotation.Keep

/**
 * One row of the PRONUNCIATION table (ID, NAME, BRITISH, AMERICAN): a word's id and name with its
 * British and American pronunciation values.
 */
@Keep
class Pronunciation {
    var id: Long = 0
    var name: String? = null
    var british: Int = 0
    var american: Int = 0
}
