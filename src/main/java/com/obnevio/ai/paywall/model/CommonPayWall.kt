/*
 * Holds the texts, drawable resource ids and colors for a paywall screen and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * fields in one fixed order: strings go through writeString/readString, and nullable Ints go
 * through writeValue/readValue so that a null survives the round trip. CREATOR lets the framework
 * rebuild instances from a Parcel. The span field is not part of either step, so it is null on any
 * instance rebuilt from a Parcel.
 */
package com.obnevio.ai.paywall.model

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import androidx.annotation.Keep

@Keep
open class CommonPayWall private constructor(
    var offerCode: String? = null,
    var logoResId: Int? = null,
    var btnLogoResId: Int? = null,
    var title: String? = null,
    var btnTitle: String? = null,
    var btnDesc: String? = null,
    var desc: String? = null,
    var byOtherWay: String? = null,
    var byOtherWayColor: Int? = null,
    var detail: String? = null,
    var btnBgColor: Int? = null,
    var btnTitleColor: Int? = null,
    var btnDescColor: Int? = null,
    var otherWaySpannableString: SpannableString? = null,
    var extra: String? = null
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any reordered or added
     * field must change both methods, or values shift into the wrong properties. readValue gives
     * back null for a written null, and the safe cast also turns any non-Int value into null.
     */
    constructor(parcel: Parcel) : this() {
        offerCode = parcel.readString()
        logoResId = parcel.readValue(Int::class.java.classLoader) as? Int
        btnLogoResId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        btnTitle = parcel.readString()
        btnDesc = parcel.readString()
        desc = parcel.readString()
        byOtherWay = parcel.readString()
        byOtherWayColor = parcel.readValue(Int::class.java.classLoader) as? Int
        detail = parcel.readString()
        btnBgColor = parcel.readValue(Int::class.java.classLoader) as? Int
        btnTitleColor = parcel.readValue(Int::class.java.classLoader) as? Int
        btnDescColor = parcel.readValue(Int::class.java.classLoader) as? Int
        extra = parcel.readString()
    }

    constructor(builder: PayWallBuilder) : this() {
        throw NullPointerException()
    }

    class PayWallBuilder

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerCode)
        // writeValue rather than writeInt keeps null apart from 0, and readValue in the Parcel
        // constructor depends on that.
        parcel.writeValue(logoResId)
        parcel.writeValue(btnLogoResId)
        parcel.writeString(title)
        parcel.writeString(btnTitle)
        parcel.writeString(btnDesc)
        parcel.writeString(desc)
        parcel.writeString(byOtherWay)
        parcel.writeValue(byOtherWayColor)
        parcel.writeString(detail)
        parcel.writeValue(btnBgColor)
        parcel.writeValue(btnTitleColor)
        parcel.writeValue(btnDescColor)
        parcel.writeString(extra)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CommonPayWall(" +
            "logoResId=$logoResId, " +
            "btnLogResId=$btnLogoResId, " +
            "title=$title, " +
            "btnTitle=$btnTitle, " +
            "btnDesc=$btnDesc, " +
            "desc=$desc, " +
            "byOtherWay=$byOtherWay, " +
            "byOtherWayColor=$byOtherWayColor, " +
            "detail=$detail, " +
            "btnBgColor=$btnBgColor, " +
            "btnTitleColor=$btnTitleColor, " +
            "btnDescColor=$btnDescColor, " +
            "extra=$extra)"
    }

    /**
     * Named CREATOR because Parcelable needs a static field with that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CommonPayWall> {
        override fun createFromParcel(parcel: Parcel): CommonPayWall {
            return CommonPayWall(parcel)
        }

        override fun newArray(size: Int): Array<CommonPayWall?> {
            return arrayOfNulls(size)
        }
    }
}
