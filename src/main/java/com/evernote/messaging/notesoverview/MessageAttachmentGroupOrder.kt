/*
 * Holds how attachment groups are ordered, as a sort key plus a reverse flag. It is Parcelable:
 * the key is written as its enum name, then 1 or 0 for the flag, and ParcelCreator reads the two
 * fields back in that same order.
 */
package com.evernote.messaging.notesoverview

import android.os.Parcel
import android.os.Parcelable

data class MessageAttachmentGroupOrder (val orderType: MessageAttachmentGroup.SortKey, val reverse: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(orderType.name)
        out.writeInt(if (reverse) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<MessageAttachmentGroupOrder> {
        override fun createFromParcel(parcel: Parcel) : MessageAttachmentGroupOrder {
            // valueOf throws IllegalArgumentException if the written name no longer matches a
            // SortKey constant, and the !! throws if the string read back is null.
            return MessageAttachmentGroupOrder(
                    MessageAttachmentGroup.SortKey.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int) = arrayOfNulls<MessageAttachmentGroupOrder?>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MessageAttachmentGroupOrder> = ParcelCreator()

        private val DEFAULT = MessageAttachmentGroupOrder(MessageAttachmentGroup.SortKey.DATE_SHARED, false)

        /**
         * Returns the same shared instance on every call, sorted by DATE_SHARED and not reversed.
         */
        @JvmStatic
        val default
            get() = DEFAULT
    }
}
