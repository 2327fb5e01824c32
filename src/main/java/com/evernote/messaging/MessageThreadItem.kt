/*
 * Defines the closed base type for message-thread items, each of which must supply a drawing step
 * and handlers for an okhttp event source's open, sent, success and failure events.
 */
package com.evernote.messaging

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.Shape
import okhttp3.sse.EventSource as EventStream
import okhttp3.Response

sealed class MessageThreadItem {
    constructor()

    /**
     * Parameters are not stored here; subclasses keep them as their own properties.
     */
    constructor(
        guid: String,
        title: String,
        noteStoreUrl: String?,
        webPrefixUrl: String?,
        shardId: String?,
        ownerUserId: Int
    )

    abstract fun draw(shape: Shape, canvas: Canvas, paint: Paint, size: Float, path: Path)
    abstract fun onFailure(source: EventStream, error: Throwable, response: Response)
    abstract fun onOpen(source: EventStream)
    abstract fun onSent(source: EventStream, prefix: String?, url: String, body: String)
    abstract fun onSuccess(source: EventStream, response: Response)
}
