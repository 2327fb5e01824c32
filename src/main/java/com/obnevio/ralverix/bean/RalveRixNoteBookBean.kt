/*
 * Holds one notebook's guid, name, cover, selection flag, timestamps and local-new flag. It moves
 * between Android components as a Parcelable through a hand-written Parceler rather than generated
 * code.
 */
package com.obnevio.ralverix.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
class RalveRixNoteBookBean() : Parcelable {
    /**
     * 笔记本的guid
     */
    var notebookGuid = ""
    /**
     * 笔记本的名字
     */
    var name = ""
    /**
     * 笔记本的封面
     */
    var cover = -1
    /**
     * 笔记本是否为当前选中的笔记本
     */
    var isActive = false
    /**
     * 创建时间
     */
    var createTimestamp = ""
    /**
     * 更新时间
     */
    var updateTimestamp = ""
    /**
     * 是否是新建的本地笔记本
     */
    var isNewLocalBook = false

    /**
     * Lists every field, which is useful for logging.
     */
    override fun toString(): String {
        return "RalveRixNoteBookBean(notebookGuid='$notebookGuid', name='$name', cover=$cover, isActive=$isActive, createTimestamp='$createTimestamp', updateTimestamp='$updateTimestamp', isNewLocalBook=$isNewLocalBook)"
    }

    /**
     * Because this Parceler is the companion, Parcelize uses its write and create instead of
     * generating its own.
     */
    companion object : Parceler<RalveRixNoteBookBean> {
        /**
         * The field order here must match create exactly; booleans are written as 1 or 0.
         */
        override fun RalveRixNoteBookBean.write(parcel: Parcel, flags: Int) {
            parcel.writeString(notebookGuid)
            parcel.writeString(name)
            parcel.writeInt(cover)
            parcel.writeInt(if (isActive) 1 else 0)
            parcel.writeString(createTimestamp)
            parcel.writeString(updateTimestamp)
            parcel.writeInt(if (isNewLocalBook) 1 else 0)
        }

        /**
         * Reads in the same order as write; a null string comes back as an empty string, and any
         * nonzero int reads as true.
         */
        override fun create(parcel: Parcel): RalveRixNoteBookBean = RalveRixNoteBookBean().apply {
            notebookGuid = parcel.readString() ?: ""
            name = parcel.readString() ?: ""
            cover = parcel.readInt()
            isActive = parcel.readInt() != 0
            createTimestamp = parcel.readString() ?: ""
            updateTimestamp = parcel.readString() ?: ""
            isNewLocalBook = parcel.readInt() != 0
        }
    }


}
