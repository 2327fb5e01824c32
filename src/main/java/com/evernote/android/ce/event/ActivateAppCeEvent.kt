/*
 * Event naming an app to activate, with a version and an optional array of Payload items,
 * serializable by both Moshi and Parcel. Equality and hashing compare the payload array by content
 * rather than identity. writeToParcel and Creator.createFromParcel must stay in step: app name,
 * version, a presence flag, then the count and each payload.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActivateAppCeEvent(
    val app: CeApp,
    val version: String,
    val payload: Array<Payload>?,
) : CeEvent(), Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActivateAppCeEvent

        if (app != other.app) return false
        if (version != other.version) return false
        // contentEquals treats two null arrays as equal and a null array against a non-null one as
        // unequal.
        if (!payload.contentEquals(other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (payload?.contentHashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // Written as the enum constant name, which createFromParcel turns back with CeApp.valueOf.
        out.writeString(app.name)
        out.writeString(version)
        if (payload == null) {
            // Flag 0 marks a null array and 1 a present one, so an empty array is written as 1
            // then size 0 and comes back empty rather than null.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(payload.size)
            payload.forEach { p -> p.writeToParcel(out, flags) }
        }
    }

    override fun toString(): String {
        return "ActivateAppCeEvent(app=$app, version=$version, payload=${payload.contentToString()})"
    }

    class Creator : Parcelable.Creator<ActivateAppCeEvent> {
        override fun createFromParcel(parcel: Parcel) =
            ActivateAppCeEvent(
                app = CeApp.valueOf(parcel.readString()!!),
                version = parcel.readString()!!,
                payload =
                    if (parcel.readInt() != 0) {
                        // Reads the count first, then creates that many Payload entries in the
                        // order they were written.
                        Array(parcel.readInt()) { kotlinx.parcelize.parcelableCreator<Payload>().createFromParcel(parcel) }
                    } else {
                        null
                    },
            )

        override fun newArray(size: Int) = arrayOfNulls<ActivateAppCeEvent?>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ActivateAppCeEvent> = Creator()
    }
}
