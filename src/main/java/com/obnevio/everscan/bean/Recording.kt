package com.obnevio.everscan.bean

import androidx.annotation.Keep

/**
 * One audio recording kept on the pen, as the pen lists it (JSON): id, file name, size in bytes,
 * content hash and format (2 = MP3, otherwise WAV).
 */
@Keep
class Recording {
    var id: String? = null
    var name: String? = null
    var size: Long = 0
    var hash: String? = null
    var format: Int = 0

    override fun toString(): String {
        return "Recording: {" +
                "id=" + id +
                ", name=" + name +
                ", size=" + size +
                ", hash=" + hash +
                ", format=" + format +
                '}'
    }
}
