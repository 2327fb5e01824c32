/*
 * Carries one search hit: a material id, its score and the names of the fields that matched. Gson
 * reads it from JSON, and it can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order (string, float, string list),
 * or values land in the wrong properties.
 */
package com.obnevio.library.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MaterialInfoBean(
    @SerializedName("materialId")
    val materialId: String?,
    @SerializedName("score")
    val score: Float,
    @SerializedName("matchedFields")
    val matchedFields: MutableList<String>?,
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readFloat(),
        source.createStringArrayList()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(materialId)
        writeFloat(score)
        // A null list written here is read back as null by createStringArrayList.
        writeStringList(matchedFields)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialInfoBean> = object : Parcelable.Creator<MaterialInfoBean> {
            override fun createFromParcel(source: Parcel): MaterialInfoBean = MaterialInfoBean(source)
            override fun newArray(size: Int): Array<MaterialInfoBean?> = arrayOfNulls(size)
        }
    }
}
