/*
 * Holds a numeric result code and a message, parcelled with a presence flag before the nullable
 * code, and answers success checks against fixed codes. The Parcel constructor must read values in
 * the order writeToParcel writes them: flag, code when present, then msg.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponseStatus(
    val code: Int? = 0,
    val msg: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int tells whether the nullable value follows
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(code)
        }
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonResponseStatus> {

        private const val CODE_COM_SUCCESS = 0

        private const val CODE_COM_SUCCESS_200 = 200

        private const val CODE_REC_AI_SUCCESS = 8200

        override fun createFromParcel(parcel: Parcel): CommonResponseStatus {
            return CommonResponseStatus(parcel)
        }

        override fun newArray(size: Int): Array<CommonResponseStatus?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * A null code never matches, so this returns false instead of throwing.
     */
    fun isCode(compareCode: Int): Boolean {
        return code?.let {
            compareCode == it
        } ?: false
    }

    /**
     * Both 0 and 200 count as success, so code 200 returns true here, while code 8200 returns
     * false and matches only isRecAiSuccess.
     */
    fun isSuccess(): Boolean = isCode(CODE_COM_SUCCESS) || isCode(CODE_COM_SUCCESS_200)

    fun isRecAiSuccess(): Boolean = isCode(CODE_REC_AI_SUCCESS)
}
