/*
 * Holds a theme name and label pair passed as a Parcel and as JSON. It is also written inline
 * inside the parcel of CodeBlockStateModel, so its two-string layout must stay in step with that
 * reader.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class CodeBlockThemeItemModel internal constructor(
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

    class Creator : Parcelable.Creator<CodeBlockThemeItemModel> {
        override fun createFromParcel(parcel: Parcel): CodeBlockThemeItemModel {
            // Reads name then label, matching writeToParcel, and !! throws on a null string.
            return parcel.run {
                CodeBlockThemeItemModel(
                    name = readString()!!,
                    label = readString()!!
                )
            }
        }

        /**
         * Returns an all-null array for the framework to fill.
         */
        override fun newArray(size: Int): Array<CodeBlockThemeItemModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CodeBlockThemeItemModel> = Creator()
    }

}
