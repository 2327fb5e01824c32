/*
 * Lowercase two-letter language codes, one for English and one for Chinese.
 */
package app.speech

enum class LanguageCode(val value: String) {
    EN("en"),
    ZH("zh"),
}
