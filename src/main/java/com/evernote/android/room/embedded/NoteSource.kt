package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Denotes the source for the Note.
 *
 * @property name Denotes the name of the source for the Note.
 * @property sourceUrl Denotes the URI for the source.
 * @property sourceApplication Denotes the name of the application from which the Note was saved.
 */
public data class NoteSource(
    @ColumnInfo(name = "source") private val name: String?,
    @ColumnInfo(name = "source_url") private val sourceUrl: Uri?,
    @ColumnInfo(name = "source_app") private val sourceApplication: String?
) : Parcelable {

    @Ignore
    public constructor(): this(
        name = null,
        sourceUrl = null,
        sourceApplication = null
    )

    /**
     * Order is name, URI, application, and createFromParcel reads in exactly this order.
     * writeParcelable accepts a null URI, so no separate flag is written.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(name)
        out.writeParcelable(sourceUrl, i)
        out.writeString(sourceApplication)
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<NoteSource> = object : Parcelable.Creator<NoteSource> {
            public override fun createFromParcel(parcel: Parcel): NoteSource = NoteSource(
                parcel.readString(),
                parcel.readParcelable<Uri>(NoteSource::class.java.classLoader),
                parcel.readString()
            )

            public override fun newArray(size: Int): Array<NoteSource?> = arrayOfNulls(size)
        }
    }
}
