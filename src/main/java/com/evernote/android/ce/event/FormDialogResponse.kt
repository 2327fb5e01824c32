/*
 * Carries a form submission's correlationId, FormSubmitResult and optional map of Element values
 * as an event mapped to JSON and sent through a Parcel. writeToParcel and CREATOR share one
 * layout: correlationId, the result name, a 0/1 flag for values, then a size and key-value pairs.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogResponse(
        val correlationId: String,
        val result: FormSubmitResult,
        val values: Map<String, Element>?
): CeEvent(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(correlationId)
        // The enum goes by name and comes back through valueOf, which throws on a name the enum
        // lacks.
        dest.writeString(result.name)
        if(values == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(values.size)
            values.forEach {
                dest.writeString(it.key)
                // Element is written inline without its class name, so the reader must use
                // Element.CREATOR for exactly this type.
                it.value.writeToParcel(dest, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<FormDialogResponse> {
        override fun createFromParcel(parcel: Parcel): FormDialogResponse {
            val correlationId = parcel.readString()!!
            val result = FormSubmitResult.valueOf(parcel.readString()!!)
            var values: MutableMap<String, Element>? = null
            if(parcel.readInt() != 0) {
                val size = parcel.readInt()
                // LinkedHashMap keeps entries in parcel order; a flag of 1 with size 0 gives an
                // empty map, distinct from null.
                values = LinkedHashMap(size)
                for (i in 0 until size) {
                    values[parcel.readString()!!] = Element.CREATOR.createFromParcel(parcel)
                }
            }
            return FormDialogResponse(
                    correlationId, result, values
            )
        }
        override fun newArray(size: Int): Array<FormDialogResponse?> {
            return arrayOfNulls(size)
        }
    }
}
