/*
 * Holds a notebook referenced from a message thread, with the same location and owner fields as
 * the base type plus the owner's name and a business flag; only the fields shared with the base
 * type are passed to its constructor.
 */
package com.evernote.messaging

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.Shape
import okhttp3.sse.EventSource as EventStream
import okhttp3.Response

data class MessageThreadNotebook(
    val guid: String,
    val title: String,
    val noteStoreUrl: String?,
    private val webPrefixUrl: String?,
    val shardId: String?,
    val ownerUserId: Int,
    val ownerName: String?,
    val isBusiness: Boolean
) : MessageThreadItem(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId) {

    /**
     * Every override in this class has an empty body, so events and draw calls have no effect.
     */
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
