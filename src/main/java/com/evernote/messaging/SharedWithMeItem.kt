/*
 * Describes an item shared with the user inside a message thread, combining the base location and
 * owner fields with the sending contact's name, id, photo URL and type, the thread id, send time,
 * a joined flag and the attachment type.
 */
package com.evernote.messaging

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import app.image.ContactType
import android.graphics.drawable.shapes.Shape
import okhttp3.sse.EventSource as EventStream
import okhttp3.Response
import messaging.AttachmentType

/**
 * The base constructor gets null for shardId while the shardId property keeps the given value;
 * contactName is the only mutable property.
 */
data class SharedWithMeItem(
    val guid: String,
    val title: String,
    val noteStoreUrl: String?,
    private val webPrefixUrl: String?,
    val shardId: String?,
    val ownerUserId: Int,
    val messageThreadId: Long,
    var contactName: String?,
    val contactId: String?,
    val contactPhotoUrl: String?,
    val contactType: ContactType?,
    val sentAt: Long,
    val joined: Boolean,
    val type: AttachmentType
) : MessageThreadItem(guid, title, noteStoreUrl, webPrefixUrl, null, ownerUserId) {

    override fun onOpen(source: EventStream) {
    }

    override fun onSuccess(source: EventStream, response: Response) {
    }

    override fun onFailure(source: EventStream, error: Throwable, response: Response) {
    }

    override fun onSent(source: EventStream, prefix: String?, url: String, body: String) {
    }

    override fun draw(shape: Shape, canvas: Canvas, paint: Paint, size: Float, path: Path) {
    }
}
