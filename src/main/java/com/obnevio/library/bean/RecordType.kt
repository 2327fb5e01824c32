/*
 * Three record kinds, each carrying a fixed integer code 1 to 3.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
enum class RecordType(val type: Int) {
    RECORD_NORMAL(1),
    RECORD_SIMULTANEOUS(2),
    RECORD_MEMORANDUM(3);
}
