/*
 * Wraps an optional settings payload and an optional code for Parcel transfer. Each nullable
 * member is written as a 0/1 presence flag followed, when 1, by that member's own data.
 */
package com.obnevio.task.main.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.obnevio.task.calendar.common.CommonCode

/**
 * Task Setting 返回体
 */
@Keep
data class TaskSettingResponse(
    @SerializedName("data")
    val data: TaskSettingModel? = null,

    @SerializedName("code")
    val code: CommonCode? = null
): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            data.writeToParcel(out, flags)
        }
        if (code == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            code.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskSettingResponse> {
        override fun createFromParcel(parcel: Parcel): TaskSettingResponse {
            return TaskSettingResponse(
                if (parcel.readInt() == 0) null else TaskSettingModel.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<TaskSettingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
