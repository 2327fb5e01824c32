/*
 * Event carrying a math block's type and its LaTeX source, both defaulting to empty strings. Moshi
 * can parse it from JSON, and it can be passed between Android components as a Parcelable. The
 * parcel holds type then latex, and Creator reads them back in that order. equals and hashCode
 * cover both fields.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LatexMathBlockEvent(val type: String = "", val latex: String = "") : CeEvent(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(latex)
    }

    override fun toString(): String {
        return "LatexMathBlockEvent(type=$type, latex=$latex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatexMathBlockEvent) return false

        if (type != other.type) return false
        if (latex != other.latex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + latex.hashCode()
        return result
    }

    class Creator : Parcelable.Creator<LatexMathBlockEvent> {
        override fun createFromParcel(parcel: Parcel): LatexMathBlockEvent {
            // The reads must follow the write order in writeToParcel, and a null string in the
            // parcel makes !! throw.
            return LatexMathBlockEvent(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LatexMathBlockEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatexMathBlockEvent> = Creator()
    }
}
