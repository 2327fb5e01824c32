/*
 * Names a group of cover codes and parcels it as a length-prefixed int list followed by the group
 * name. Creator.createFromParcel reads the count first, then that many ints, then the name,
 * mirroring writeToParcel.
 */
package com.obnevio.ralverix.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class CoverListInfo(
    @SerializedName("coverCodeList")
    val coverCodeList: ArrayList<Int>,
    @SerializedName("groupName")
    val groupName: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverListInfo> = Creator()
    }

    class Creator : Parcelable.Creator<CoverListInfo> {
        override fun createFromParcel(source: Parcel): CoverListInfo {
            // The size comes first; for example, [3, 7] is written as 2, 3, 7, then groupName.
            val size = source.readInt()
            val result: ArrayList<Int> = ArrayList(size)
            for (index in 0 until size) {
                result.add(source.readInt())
            }

            // groupName is read last; a null string here throws on !!.
            return CoverListInfo(result, source.readString()!!)
        }

        override fun newArray(size: Int): Array<CoverListInfo?> {
            return arrayOfNulls(size)
        }

    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(coverCodeList.size)
        coverCodeList.forEach {
            dest.writeInt(it)
        }
        dest.writeString(groupName)
    }
}
