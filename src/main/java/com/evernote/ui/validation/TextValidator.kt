package com.evernote.ui.validation

object TextValidator {
    /**
     * Title rules:
     * 1. Minimum Length
     * 2. Maximum Length
     * 3. Should not have leading/trailing Whitespace
     * 4. Should not contain a forced line break
     */
    private val titlePattern =
        Regex("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")

    @JvmStatic
    fun isValidDescription(description: CharSequence): Boolean = description.length <= 300

    /**
     * Length check skips the regex early. "a b" passes; " ab" or a newline inside fails.
     */
    @JvmStatic
    fun isValidTitle(title: CharSequence) =
        (title.length in 1..100) && title.matches(titlePattern)
}
