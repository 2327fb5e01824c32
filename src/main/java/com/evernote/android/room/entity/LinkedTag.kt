/*
 * Stores a tag that belongs to a linked notebook or a business in a Room table, and passes it
 * between Android components through a Parcel. One persisted text column holds either a
 * linked-notebook guid or a business id, and the id_type flag says which. Two ignored fields are
 * derived from that pair when the object is built. writeToParcel writes the seven constructor
 * values in order, and LinkedTagCreator, exposed as CREATOR, reads them back in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

/**
 * The same tag guid can appear once per owner. The index on the owner column serves lookups of all
 * tags for one notebook or business.
 */
@Entity(tableName = "linked_tags_table", primaryKeys = ["guid", "linked_notebook_guid"], indices = [
    Index(value = ["linked_notebook_guid"])
])
data class LinkedTag(
    private val guid: String,
    @ColumnInfo(name = "parent_guid") private val parentGuid: String?,
    private val name: String,
    private val usn: Int,
    @ColumnInfo(name = "dirty") private val isDirty: Boolean,
    @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookOrBusinessId: String,
    @ColumnInfo(name = "id_type") private val isTargetBusinessId: Boolean,
) : Parcelable {
    /**
     * Room skips both derived fields, and they are recomputed on every construction, so exactly
     * one of them is non-null: ("42", true) gives businessId 42 and a null linkedNotebookGuid.
     */
    @Ignore
    private val linkedNotebookGuid: String? = if (!isTargetBusinessId) linkedNotebookOrBusinessId else null

    /**
     * When the flag is true the text must parse as an Int, or toInt throws NumberFormatException
     * and building the object fails, whether from a row or from a parcel.
     */
    @Ignore
    private val businessId: Int? = if (isTargetBusinessId) linkedNotebookOrBusinessId.toInt() else null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dst: Parcel, flags: Int) {
        // Booleans travel as 1 or 0, and the creator reads any nonzero value as true.
        val writeBoolean: (Boolean) -> Int = { param1 -> if (param1) 1 else 0 }
        // The derived fields are not written, because the constructor rebuilds them from the last
        // two values.
        dst.writeString(guid)
        dst.writeString(parentGuid)
        dst.writeString(name)
        dst.writeInt(usn)
        dst.writeInt(writeBoolean(isDirty))
        dst.writeString(linkedNotebookOrBusinessId)
        dst.writeInt(writeBoolean(isTargetBusinessId))
    }

    class LinkedTagCreator : Parcelable.Creator<LinkedTag> {
        override fun createFromParcel(src: Parcel): LinkedTag {
            val readBoolean: (Int) -> Boolean = { param1 -> if (param1 != 0) true else false }
            // The !! calls make a null guid, name or owner id throw NullPointerException, while
            // parentGuid may stay null.
            return LinkedTag(src.readString()!!, src.readString(), src.readString()!!, src.readInt(), readBoolean(src.readInt()), src.readString()!!, readBoolean(src.readInt()))
        }

        override fun newArray(size: Int): Array<LinkedTag?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkedTag> = LinkedTagCreator()
    }
}
