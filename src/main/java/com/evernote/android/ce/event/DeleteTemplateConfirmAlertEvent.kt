/*
 * Holds a correlation id, four alert texts and a ConfirmAlertType for a confirmation alert, and
 * moves the event both as JSON through its Moshi adapter and across a Parcel. Writing to and
 * reading from a Parcel rely on one fixed field order. equals, hashCode and toString cover the
 * same six fields.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeleteTemplateConfirmAlertEvent(
        val correlationId: String,
        val titleText: String,
        val bodyText: String,
        val confirmText: String,
        val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
        val cancelText: String
) : CeEvent(), Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so any change here must be mirrored there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(correlationId)
        parcel.writeString(titleText)
        parcel.writeString(bodyText)
        parcel.writeString(confirmText)
        // The enum is stored by its name and restored with valueOf, so renaming a constant makes
        // older parcels throw on read.
        parcel.writeString(confirmType.name)
        parcel.writeString(cancelText)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteTemplateConfirmAlertEvent) return false

        if (correlationId != other.correlationId) return false
        if (titleText != other.titleText) return false
        if (bodyText != other.bodyText) return false
        if (confirmText != other.confirmText) return false
        if (confirmType != other.confirmType) return false
        if (cancelText != other.cancelText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = correlationId.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + bodyText.hashCode()
        result = 31 * result + confirmText.hashCode()
        result = 31 * result + confirmType.hashCode()
        result = 31 * result + cancelText.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeleteTemplateConfirmAlertEvent(correlationId=$correlationId, titleText=$titleText, bodyText=$bodyText, confirmText=$confirmText, confirmType=$confirmType, cancelText=$cancelText)"
    }


    /**
     * This is zero because only strings are written and no file descriptors.
     */
    override fun describeContents() = 0

    class Creator : Parcelable.Creator<DeleteTemplateConfirmAlertEvent> {
        /**
         * A null in any slot fails the !! assertion with a NullPointerException instead of
         * building an event.
         */
        override fun createFromParcel(parcel: Parcel) = DeleteTemplateConfirmAlertEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ConfirmAlertType.valueOf(parcel.readString()!!),
                parcel.readString()!!
        )
        override fun newArray(size: Int): Array<DeleteTemplateConfirmAlertEvent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteTemplateConfirmAlertEvent> = Creator()
    }
}
