/*
 * Describes one cover, mapped from JSON by Gson, and passes it between components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must use the same field order: coverCode as an int,
 * three strings, the image, then isActive and typeCode as ints. Changing one side without the
 * other shifts every later read. bookId maps typeCode through RalveRixType to a BookType id and
 * falls back to CLASSIC.
 */
package com.obnevio.ralverix.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.ralverix.RalveRixType
import com.obnevio.ralverix.util.BookType
import com.google.gson.annotations.SerializedName

@Keep
data class CoverDetailInfo(
    // 封面code
    @SerializedName("coverCode")
    val coverCode: Int,
    // 封面名称
    @SerializedName("coverName")
    val coverName: String,
    // 购买链接
    @SerializedName("purchaseLink")
    val purchaseLink: String,
    // 封面描述
    @SerializedName("introduction")
    val introduction: String,
    // 封面图片
    @SerializedName("imageUrl")
    val imageUrl: ImageInfo,
    @SerializedName("isActive")
    val isActive: Int,
    @SerializedName("typeCode")
    val typeCode: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverDetailInfo> = Creator()
    }

    class Creator : Parcelable.Creator<CoverDetailInfo> {
        override fun createFromParcel(source: Parcel): CoverDetailInfo {
            // Reads in exactly the order writeToParcel writes. The two strings given to ImageInfo
            // must match, in count and order, what ImageInfo.writeToParcel writes, and any null
            // string throws on !!.
            return CoverDetailInfo(source.readInt(), source.readString()!!, source.readString()!!,
                    source.readString()!!, ImageInfo(source.readString()!!, source.readString()!!), source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<out CoverDetailInfo?> {
            return arrayOfNulls(size)
        }
    }


    // 根据封面类型返回对应的本子id
    val bookId: Int get() {
        // For example, a typeCode equal to RalveRixType.POCKET_TYPE.type gives
        // BookType.POCKET.bookId; any code not listed falls back to the classic book id.
        return when (typeCode) {
            RalveRixType.CLASSIC_TYPE.type -> BookType.CLASSIC.bookId
            RalveRixType.POCKET_TYPE.type -> BookType.POCKET.bookId
            RalveRixType.COPYBOOK_TYPE.type -> BookType.COPY_BOOK.bookId
            RalveRixType.HANDWRITING_BOARD_TYPE.type -> BookType.EVER_BOARD.bookId
            RalveRixType.COIL_TYPE.type -> BookType.COIL.bookId
            RalveRixType.HANDWRITING_BOARD_TYPE_V2.type -> BookType.EVER_BOARD_PRO.bookId
            RalveRixType.B5.type -> BookType.B5.bookId
            RalveRixType.SAMPLE.type -> BookType.SAMPLE.bookId
            else -> BookType.CLASSIC.bookId
        }

    }


    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(coverCode)
        dest.writeString(coverName)
        dest.writeString(purchaseLink)
        dest.writeString(introduction)
        imageUrl.writeToParcel(dest, flags)
        dest.writeInt(isActive)
        dest.writeInt(typeCode)
    }
}
