/*
 * A Parcelable chat entry holding a client id, text, a QaStage type and an export flag.
 * writeToParcel and ParcelCreator must handle the same four fields in the same order.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.status2.QaStage
import kotlin.jvm.JvmField

@Keep
class AiChatItem(
    var clientId: String = "",
    var summary: String = "",
    var type: QaStage = QaStage.QUESTION,
    var canExport: Boolean = false //是否支持导出笔记，默认不支持
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientId)
        dest.writeString(summary)
        // The enum is stored by its name. valueOf throws when reading a name that no longer
        // exists, so renaming a QaStage constant breaks parcels written earlier.
        dest.writeString(type.name)
        // The Boolean is written as 1 or 0. Reading treats any non-zero value as true.
        dest.writeInt(if (canExport) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<AiChatItem> {
        override fun createFromParcel(parcel: Parcel): AiChatItem {
            val clientId = parcel.readString()
            val summary = parcel.readString()
            val type = parcel.readString()
            val flag: Boolean = parcel.readInt() != 0
            // The !! assertions hold because writeToParcel only writes the non-null clientId and
            // summary.
            return AiChatItem(clientId!!, summary!!, QaStage.valueOf(type!!), flag)
        }

        override fun newArray(size: Int): Array<AiChatItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AiChatItem> = ParcelCreator()
    }
}
