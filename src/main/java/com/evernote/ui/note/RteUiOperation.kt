package com.evernote.ui.note

/**
 * The animation that the portrait list of the rich-text editor runs next: none, expanding or collapsing.
 */
enum class RteUiOperation {
    NONE,
    EXPAND,
    COLLAPSE,
}
