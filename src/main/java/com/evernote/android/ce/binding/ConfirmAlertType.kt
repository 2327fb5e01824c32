package com.evernote.android.ce.binding

/**
 * The kind of confirm alert the editor asks for.
 */
enum class ConfirmAlertType {
    NORMAL
}
