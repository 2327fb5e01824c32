package com.evernote.android.ce.binding

/**
 * The answer to a confirm alert, sent back to the editor by name.
 */
enum class ConfirmAlertResult {
    CONFIRMED,
    CANCELLED
}
