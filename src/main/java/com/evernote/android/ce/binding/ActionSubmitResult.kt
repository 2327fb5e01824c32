package com.evernote.android.ce.binding

/**
 * How an action notification ended: its action was tapped, or it went away without one.
 */
enum class ActionSubmitResult {
    ACTION,
    CANCELLED
}
