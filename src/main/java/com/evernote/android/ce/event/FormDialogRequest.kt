/*
 * Carries a form dialog's title, icon, elements, button labels, correlationId and version as an
 * event that maps to JSON and travels in a Parcel. equals and hashCode compare formElements by
 * content, and writeToParcel and CREATOR must handle the fields in one shared order.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogRequest(
        val isModal: Boolean,
        val titleText: String,
        val titleIcon: String,
        val formElements: Array<FormDialogElement>,
        val submitText: String,
        val cancelText: String,
        val correlationId: String,
        val version: String
) : CeEvent(), Parcelable {
    /**
     * Replaces data-class equality, which would compare the formElements array by reference, so
     * two requests with equal elements in equal order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormDialogRequest) return false

        if (isModal != other.isModal) return false
        if (titleText != other.titleText) return false
        if (titleIcon != other.titleIcon) return false
        if (!formElements.contentEquals(other.formElements)) return false
        if (submitText != other.submitText) return false
        if (cancelText != other.cancelText) return false
        if (correlationId != other.correlationId) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Folds each field in by multiplying by 31 and adding; e.g. isModal true gives 1231, then a
     * titleText of "a" (hash 97) gives 31*1231+97 = 38258. contentHashCode keeps this consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = isModal.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + titleIcon.hashCode()
        result = 31 * result + formElements.contentHashCode()
        result = 31 * result + submitText.hashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // isModal is written as the int 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (isModal) 1 else 0)
        parcel.writeString(titleText)
        parcel.writeString(titleIcon)
        // The count is written first so createFromParcel knows how many elements to read before
        // submitText.
        parcel.writeInt(formElements.size)
        formElements.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeString(submitText)
        parcel.writeString(cancelText)
        parcel.writeString(correlationId)
        parcel.writeString(version)
    }

    companion object CREATOR : Parcelable.Creator<FormDialogRequest> {
        override fun createFromParcel(parcel: Parcel): FormDialogRequest {
            val isModal = parcel.readInt() != 0
            // Fields are read in write order; each readString()!! throws if a string came back
            // null.
            val titleText = parcel.readString()!!
            val titleIcon = parcel.readString()!!
            // Reads exactly the written count of elements, resolving their class with this class's
            // loader; a null element throws.
            val formElements = Array(parcel.readInt()) { parcel.readParcelable<FormDialogElement>(FormDialogRequest::class.java.classLoader)!! }
            val submitText = parcel.readString()!!
            val cancelText = parcel.readString()!!
            val correlationId = parcel.readString()!!
            val version = parcel.readString()!!
            return FormDialogRequest(
                    isModal, titleText, titleIcon, formElements, submitText, cancelText, correlationId, version
            )
        }

        override fun newArray(size: Int): Array<FormDialogRequest?> {
            return arrayOfNulls(size)
        }
    }
}
