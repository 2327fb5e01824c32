/*
 * Carries a nullable counter and a nullable limit and derives how many uses remain. Each value is
 * parcelled as a presence flag followed by the int, counter before limit, and the Parcel
 * constructor reads them back in that order.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class GetRecAiRemainTimesData(
    val counter: Int? = 0,
    val limit: Int? = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int tells whether each nullable value follows
        if (counter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(counter)
        }
        if (limit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limit)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetRecAiRemainTimesData> {

        /**
         * Returned by getRemainTimes when either value is missing, so callers can tell unknown
         * apart from zero.
         */
        const val NOT_SET_TIMES = -1

        override fun createFromParcel(parcel: Parcel): GetRecAiRemainTimesData {
            return GetRecAiRemainTimesData(parcel)
        }

        override fun newArray(size: Int): Array<GetRecAiRemainTimesData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Subtracts counter from limit and clamps the result. Limit 10 with counter 3 gives 7, and
     * counter 12 gives -2, which becomes 0. Counter -2 gives 12, which is capped to 10.
     */
    fun getRemainTimes(): Int {
        return if (limit != null && counter != null) {
            var ret = (limit - counter)
            if (ret < 0) {
                ret = 0
            }
            if (ret > limit) {
                ret = limit
            }
            ret
        } else {
            NOT_SET_TIMES
        }
    }
}
