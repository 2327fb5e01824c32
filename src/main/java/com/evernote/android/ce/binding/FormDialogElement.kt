package com.evernote.android.ce.binding

import android.os.Parcelable

/**
 * One element of a form dialog. [type] is the element kind as the editor names it in JSON
 * ("textInput", "radioInput", "infoText", "warningText"); [sortOrder] places the element among
 * the others when the dialog lays them out, lowest first.
 */
abstract class FormDialogElement(open val type: String, val sortOrder: Int) : Parcelable
