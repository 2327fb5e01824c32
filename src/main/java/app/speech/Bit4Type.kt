/*
 * Two string codes: 0 marks the beginning and 1 the end.
 */
package app.speech

enum class Bit4Type(val value: String) {
    BIT4_BEGIN("0"),
    BIT4_END("1"),
}
