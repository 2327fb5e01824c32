/*
 * Immutable dialog state: the response if there is one, whether to close, and whether submitting
 * is allowed.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogResponse

data class FormDialogRequestState(val response: FormDialogResponse?, val close: Boolean,
                                  val allowSubmit: Boolean)
