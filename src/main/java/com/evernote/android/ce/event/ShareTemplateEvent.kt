/*
 * Event with four nullable strings that Moshi maps to JSON and that can also be written to and
 * read from an Android Parcel.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 模版分享事件 使用parcelable
 */
@JsonClass(generateAdapter = true)
data class ShareTemplateEvent(
    val templateId: String?,
    val type: String?,
    val title: String?,
    val url: String?
) : CeEvent(), Parcelable {

    override fun describeContents() = 0

    /**
     * Fields are written in the order createFromParcel reads them back; changing one side alone
     * shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(templateId)
        writeString(type)
        writeString(title)
        writeString(url)
    }

    class Creator : Parcelable.Creator<ShareTemplateEvent> {
        override fun createFromParcel(source: Parcel): ShareTemplateEvent =
            ShareTemplateEvent(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

        override fun newArray(size: Int): Array<ShareTemplateEvent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareTemplateEvent> = Creator()
    }
}
