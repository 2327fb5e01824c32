/*
 * Carries a note's identity and metadata across a Parcel: writeToParcel emits the fields in
 * declaration order, and Creator reads them back in the same order. Strings go straight through,
 * plain booleans become 1 or 0, and nullable booleans become a presence int that is followed by
 * the value when one exists.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class NoteData(
    val guid: String,
    val notebookGuid: String,
    val isNewNote: Boolean,
    val title: String = "",
    val source: String = "",
    val sourceUrl: String = "",
    val sourceApplication: String = "",
    val contentClass: String = "",
    val spaceGuid: String? = null,
    val spaceNotebookGuid: String? = null,
    val isLinked: Boolean? = false,
    val inkResourceMc: String? = null,
    val inkResourceGuid: String? = null,
    val appendImpl: Boolean = false,
    val hadSaved: Boolean? = false) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(notebookGuid)
        // Any nonzero int reads back as true.
        out.writeInt(if (isNewNote) 1 else 0)
        out.writeString(title)
        out.writeString(source)
        out.writeString(sourceUrl)
        out.writeString(sourceApplication)
        out.writeString(contentClass)
        out.writeString(spaceGuid)
        out.writeString(spaceNotebookGuid)
        // Nullable flag: 0 when absent, otherwise 1 followed by the value
        out.writeInt(if (isLinked == null) 0 else {
            // This inner write runs while the argument is evaluated, so it lands before the outer
            // value: true gives 1,1, false gives 1,0, and null gives just 0.
            out.writeInt(1)
            if (isLinked) 1 else 0
        })
        out.writeString(inkResourceMc)
        out.writeString(inkResourceGuid)
        out.writeInt(if (appendImpl) 1 else 0)
        // hadSaved uses the same presence-then-value layout as isLinked.
        out.writeInt(if (hadSaved == null) 0 else {
            out.writeInt(1)
            if (hadSaved) 1 else 0
        })
    }

    class Creator : Parcelable.Creator<NoteData> {
        /**
         * The first eight strings use !!, so a null there throws, while the four nullable strings
         * may come back null.
         */
        override fun createFromParcel(parcel: Parcel): NoteData =
            NoteData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // This is read only when the presence int was nonzero, which matches the two
                    // ints written for a non-null value.
                    parcel.readInt() != 0
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else {
                    parcel.readInt() != 0
                })

        override fun newArray(size: Int) = arrayOfNulls<NoteData?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteData> = Creator()
    }
}
