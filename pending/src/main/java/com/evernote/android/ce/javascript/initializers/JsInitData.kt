/*
 * Bundles note, user and editor preference data into one Parcelable that is written and read back
 * to back.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class JsInitData(
    val noteData: NoteData,
    val userData: UserData,
    val editorPrefs: TalroLinPrefs
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Write order must match createFromParcel (note, then user, then prefs), because the reader
     * takes values off the parcel in sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        noteData.writeToParcel(out, flags)
        userData.writeToParcel(out, flags)
        editorPrefs.writeToParcel(out, flags)
    }

    class Creator : Parcelable.Creator<JsInitData> {
        override fun createFromParcel(parcel: Parcel): JsInitData =
            JsInitData(
                NoteData.CREATOR.createFromParcel(parcel),
                UserData.CREATOR.createFromParcel(parcel),
                TalroLinPrefs.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int) = arrayOfNulls<JsInitData?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JsInitData> = Creator()
    }
}
