/*
 * Holds one attachment of a message in its own table, keyed by a single Int id, and passes it
 * through a Parcel. Its message_id and message_thread_id columns are the same pair that keys
 * Message, and they are indexed. writeToParcel writes twelve fields in constructor order: the enum
 * as its name, the Uris as parcelables, and the rest as ints or strings. MessageAttachmentCreator
 * reads them back in that exact order, and CREATOR exposes it.
 */
package com.evernote.android.room.entity

import messaging.AttachmentType
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index lets all attachments for one message in one thread be fetched without a full
 * scan.
 */
@Entity(tableName = "message_attachments", indices = [Index("message_id", "message_thread_id")])
data class MessageAttachment(
    @PrimaryKey private val id: Int,
    private val guid: String?,
    @ColumnInfo(name = "message_id") private val messageId: Int,
    @ColumnInfo(name = "message_thread_id") private val messageThreadId: Int,
    @ColumnInfo(name = "ordering") private val order: Int,
    @ColumnInfo(name = "shard_id") private val shardId: String?,
    private val type: AttachmentType,
    private val title: String?,
    @ColumnInfo(name = "user_id") private val userId: Int,
    @ColumnInfo(name = "note_store_url") private val noteStoreUrl: Uri?,
    @ColumnInfo(name = "web_prefix_url") private val webPrefixUrl: Uri?,
    private val snippet: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(id)
        dst.writeString(guid)
        dst.writeInt(messageId)
        dst.writeInt(messageThreadId)
        dst.writeInt(order)
        dst.writeString(shardId)
        // The enum is written by name, so reordering its constants keeps parcels readable.
        // Renaming a constant does not: valueOf throws IllegalArgumentException on an unknown
        // name, and !! throws on null.
        dst.writeString(type.name)
        dst.writeString(title)
        dst.writeInt(userId)
        // A null Uri is written as a null marker and readParcelable returns null for it, so both
        // nullable Uris survive the round trip.
        dst.writeParcelable(noteStoreUrl, flags)
        dst.writeParcelable(webPrefixUrl, flags)
        dst.writeString(snippet)
    }

    class MessageAttachmentCreator : Parcelable.Creator<MessageAttachment> {
        /**
         * The class loader is passed so that readParcelable can resolve the Uri classes named in
         * the parcel.
         */
        override fun createFromParcel(src: Parcel): MessageAttachment =
            MessageAttachment(src.readInt(), src.readString(), src.readInt(), src.readInt(), src.readInt(), src.readString(), AttachmentType.valueOf(src.readString()!!), src.readString(), src.readInt(), src.readParcelable(MessageAttachment::class.java.classLoader), src.readParcelable(MessageAttachment::class.java.classLoader), src.readString())

        override fun newArray(size: Int): Array<MessageAttachment?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageAttachment> = MessageAttachmentCreator()
    }
}
