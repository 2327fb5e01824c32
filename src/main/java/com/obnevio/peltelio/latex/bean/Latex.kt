/*
 * Holds one LaTeX entry made of a name, a LaTeX source and an image string, and parcels it by hand
 * as those three strings in that order.
 */
package com.obnevio.peltelio.latex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class Latex(
    var name: String = "",
    var latex: String = "",
    var image: String = ""
) : Parcelable {

    /**
     * Not a constructor property, so it is not parceled and plays no part in equals, hashCode or
     * copy; a parceled copy has -1.
     */
    @DrawableRes
    var imgResId: Int = -1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(latex)
        dest.writeString(image)
    }

    companion object CREATOR : Parcelable.Creator<Latex> {

        /**
         * The !! holds because all three written fields are non-null strings.
         */
        override fun createFromParcel(source: Parcel): Latex {
            return Latex(
                name = source.readString()!!,
                latex = source.readString()!!,
                image = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Latex?> {
            return arrayOfNulls(size)
        }
    }
}
