/*
 * Form actions: a default singleton, or a text change for one field id.
 */
package com.evernote.android.ce.formdialogrequest

sealed class FormAction {
    object DefaultAction : FormAction()
    data class TextChanged(val id: String, val text: String) : FormAction()
}
