/*
 * Pairs each pen model with a numeric value and a broadcast id byte; `fromValue` returns UNKNOWN
 * for any value not matched, e.g. 5.
 */
package app.ble

enum class PenType(val value: Int, val bleBroadcastId: Byte) {

    UNKNOWN(0, 0),
    EVER_PEN_MARKER(1, 0x10),
    EVER_PEN_MARKER_PLUS(2, 0x11),
    ;

    companion object {
        fun fromValue(value: Int): PenType = values().find { it.value == value } ?: UNKNOWN
    }

}
