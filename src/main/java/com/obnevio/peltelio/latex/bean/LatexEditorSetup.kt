/*
 * Carries the editor's locale string and dark-mode flag, which default to zh_CN and off, and
 * parcels them by hand.
 */
package com.obnevio.peltelio.latex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LatexEditorSetup(
    var locale: String = "zh_CN",
    var darkmode: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(locale)
        // The flag is written as 1 or 0, and createFromParcel reads any non-zero int as true.
        dest.writeInt(if (darkmode) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LatexEditorSetup> {

        override fun createFromParcel(source: Parcel): LatexEditorSetup {
            return LatexEditorSetup(
                source.readString()!!,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LatexEditorSetup?> {
            return arrayOfNulls(size)
        }
    }
}
