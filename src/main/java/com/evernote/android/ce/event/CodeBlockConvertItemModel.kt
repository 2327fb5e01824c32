/*
 * Holds a name and label pair that moves between components as a Parcel and to and from JSON, so
 * writeToParcel and Creator must keep the same field order.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class CodeBlockConvertItemModel internal constructor(
    val name: String,
    val label: String
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(name)
            writeString(label)
        }
    }

    class Creator : Parcelable.Creator<CodeBlockConvertItemModel> {
        override fun createFromParcel(parcel: Parcel): CodeBlockConvertItemModel {
            // Reads in the order writeToParcel wrote, name then label, and !! throws if either
            // string comes back null.
            return parcel.run {
                CodeBlockConvertItemModel(
                    name = readString()!!,
                    label = readString()!!
                )
            }
        }

        /**
         * Returns an all-null array for the framework to fill.
         */
        override fun newArray(size: Int): Array<CodeBlockConvertItemModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CodeBlockConvertItemModel> = Creator()
    }

}
