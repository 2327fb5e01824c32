/*
 * Plain mutable holder; -1 index and empty name are unset defaults.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

@Keep
class AudioFileInfo {
    var checked = false
    var fileIndex = -1
    var fileName = ""
    var fileLength = 0L
}
