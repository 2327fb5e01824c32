/*
 * Parcelable event naming a note by guid and an operation code. The two getters compare that code
 * to OPERATE_DELETE and OPERATE_UPDATE_APPDATA, so any other value makes both false, and appData
 * defaults to null.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
class CyriLinNoteEvent(
    val noteGuid: String,
    val operate: Int,
    val appData: CyriLinAppData? = null
) : Parcelable {
    companion object {
        const val OPERATE_DELETE = 1
        const val OPERATE_UPDATE_APPDATA = 2
    }

    val isDeleteEvent: Boolean
        get() {
            return operate == OPERATE_DELETE
        }

    val isUpdateAppData: Boolean
        get() {
            return operate == OPERATE_UPDATE_APPDATA
        }
}
