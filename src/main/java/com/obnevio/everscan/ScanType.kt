/*
 * Scan kinds with an optional int code; fromOrdinal returns UNKNOWN for any ordinal out of range.
 */
package com.obnevio.everscan

enum class ScanType(val value: Int?) {
    EXCERPT(0),  //摘录
    VOCABULARY(1),  //生词
    RECORDING(2),  //录音
    GA_TRACKER(3),
    UNKNOWN(null);

    companion object {
        fun fromOrdinal(ordinal: Int): ScanType {
            return values().find { it.ordinal == ordinal } ?: UNKNOWN
        }
    }
}
