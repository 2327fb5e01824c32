/*
 * Holds a note referenced from a message thread: its guid, title, note store and web prefix URLs,
 * shard, owner and a message id, all passed on to the base constructor except the message id.
 */
package com.evernote.messaging

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.Shape
import okhttp3.sse.EventSource as EventStream
import okhttp3.Response

data class MessageThreadNote(
    val guid: String,
    val title: String,
    val noteStoreUrl: String?,
    private val webPrefixUrl: String?,
    val shardId: String?,
    val ownerUserId: Int,
    val messageId: Int
) : MessageThreadItem(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId) {

    /**
     * Empty, as are the other overrides here, so event and draw calls leave this item unchanged
     * and draw nothing.
     */
    override fun onOpen(source: EventStream) {
    }

    override fun draw(shape: Shape, canvas: Canvas, paint: Paint, size: Float, path: Path) {
    }

    override fun onSuccess(source: EventStream, response: Response) {
    }

    override fun onFailure(source: EventStream, error: Throwable, response: Response) {
    }

    override fun onSent(source: EventStream, prefix: String?, url: String, body: String) {
    }

}
