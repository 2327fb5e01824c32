/*
 * Pairs a range with a quote, both untyped, as one immutable value.
 */
package com.evernote.note.composer.richtext.ce.beans

data class YSelectionInfo(val range: Any, val quote: Any)
