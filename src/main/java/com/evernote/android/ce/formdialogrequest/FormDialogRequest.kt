/*
 * Two kinds of form dialog request: a text change for an element id, or nothing.
 */
package com.evernote.android.ce.formdialogrequest

sealed class FormDialogRequest {

    data class TextChanged(val id: String, val text: String) : FormDialogRequest()

    object NoOp : FormDialogRequest()
}
