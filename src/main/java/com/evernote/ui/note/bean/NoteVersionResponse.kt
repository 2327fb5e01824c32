/*
 * Wraps a list of note versions with a result code and a flag for more.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep

@Keep
class NoteVersionResponse {
    var code: Int = 0
    var more: Boolean = false
    var data: ArrayList<NoteVersion> = arrayListOf()
}
