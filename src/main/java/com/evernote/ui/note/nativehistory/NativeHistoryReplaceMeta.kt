/*
 * An immutable value holding a title, a usn and a nullable notebook guid; equality compares all
 * three.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryReplaceMeta(val title: String, val usn: Int, val notebookGuid: String?)
