/*
 * Carries a text, its en-text counterpart and a language string. Gson reads them from JSON, and
 * the class passes them between Android components as a Parcelable. writeToParcel and
 * createFromParcel must keep the same field order.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TranslationItem(
        @SerializedName("text")
        val text: String? = "",
        @SerializedName("en-text")
        val enText: String? = "",
        @SerializedName("language")
        val language: String? = ""
) : Parcelable {

    /**
     * Writes the three nullable strings in declaration order. createFromParcel reads them back by
     * position, so reordering only one side would swap fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(enText)
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TranslationItem> {
        override fun createFromParcel(parcel: Parcel): TranslationItem {
            return TranslationItem(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<TranslationItem?> {
            return arrayOfNulls(size)
        }
    }
}
