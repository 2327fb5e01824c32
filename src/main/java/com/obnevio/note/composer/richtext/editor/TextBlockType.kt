package com.obnevio.note.composer.richtext.editor

/**
 * Block types of the heading picker. value is the block name the editor reports in its style state
 * and takes with the heading command; T is plain text (a paragraph), which is set by clearing the
 * heading.
 */
enum class TextBlockType(val value: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    T("p")
}
