/*
 * Integer codes tagging a token as word, smoothed word or punctuation.
 */
package app.speech

enum class WordType2(val value: Int) {
    TYPE_WORD(1),
    TYPE_SMOOTH_WORD(2),
    TYPE_PUNCTUATION(3)
}
