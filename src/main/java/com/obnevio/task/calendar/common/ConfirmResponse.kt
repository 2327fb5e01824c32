/*
 * A Gson-mapped reply carrying a message and an optional CommonCode, parcelled by hand so it can
 * be passed between Android components. writeToParcel writes the message, then a presence flag
 * and, only when the code is present, the code itself; CREATOR reads them back in that same order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class ConfirmResponse(
    @JsonName("msg")
    val msg: String = "",
    @JsonName("code")
    val code: CommonCode? = CommonCode.NONE
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ConfirmResponse> {
        override fun createFromParcel(parcel: Parcel) = ConfirmResponse(
            msg = parcel.readString()!!,
            code = if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<ConfirmResponse?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        // 0 marks a missing code, 1 is followed by the parcelled code
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            code.writeToParcel(parcel, flags)
        }
    }
}
