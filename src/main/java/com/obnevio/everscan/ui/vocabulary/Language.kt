package com.obnevio.everscan.ui.vocabulary

/**
 * The language of a word as VocabularyPro.language stores it: 1 for a Chinese entry, 0 for an English one
 * (the codes VocabularyAdapter reads when it picks the dictionary format).
 */
enum class Language(val value: Int) {
    EN(0),
    ZH(1)
}
