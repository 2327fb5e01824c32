/*
 * String codes for pen and speech length; pen and short speech share 1.
 */
package app.speech

enum class Bit3Type(val value: String) {
    BIT3_PEN("1"),
    BIT3_SHORT_SPEECH("1"),
    BIT3_LONG_SPEECH("2"),
}
