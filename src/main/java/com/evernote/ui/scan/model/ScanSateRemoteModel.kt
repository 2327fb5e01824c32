/*
 * Carries one integer code across a Parcel: writeToParcel writes only that int and
 * createFromParcel reads it back, so both must change together if a field is added.
 */
package com.evernote.ui.scan.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ScanSateRemoteModel(val code: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
    }

    class ParcelCreator : Parcelable.Creator<ScanSateRemoteModel> {
        override fun createFromParcel(parcel: Parcel): ScanSateRemoteModel {
            return ScanSateRemoteModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ScanSateRemoteModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScanSateRemoteModel> = ParcelCreator()
    }

}
