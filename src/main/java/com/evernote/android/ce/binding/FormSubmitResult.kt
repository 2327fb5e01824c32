package com.evernote.android.ce.binding

/**
 * How a form dialog ended, sent back to the editor by name.
 */
enum class FormSubmitResult {
    SUBMITTED,
    CANCELLED
}
