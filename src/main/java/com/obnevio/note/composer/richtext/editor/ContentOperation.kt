/*
 * Lists content operations, each paired with the lowercase string held in value.
 */
package com.obnevio.note.composer.richtext.editor

enum class ContentOperation(val value: String) {
    INSERT ("insert"),
    TRANSFORM("transform"),
    UPDATE("update")
}
