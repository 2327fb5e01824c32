/*
 * Holds a single string-coded option whose value is yx.
 */
package app.speech

enum class Bit12Type(val value: String) {
    BIT_1_2_YX("yx")
}
