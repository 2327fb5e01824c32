package com.evernote.util

import java.text.Normalizer

private val COMBINING_MARKS = Regex("\\p{Mn}+")

/**
 * The text without its Vietnamese accents (tone and vowel marks, and đ/Đ as d/D), so that a search
 * typed without accents finds accented words; a null text gives "".
 */
fun String?.noAccentVN(): String {
    if (this == null) return ""
    return COMBINING_MARKS.replace(Normalizer.normalize(this, Normalizer.Form.NFD), "")
        .replace('đ', 'd').replace('Đ', 'D')
}
