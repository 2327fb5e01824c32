package com.evernote.note.composer.richtext.ce.beans

/**
 * Immutable wrapper around one integer user id, compared by value as a data class.
 */
data class MentionUser(val userId: Int)
