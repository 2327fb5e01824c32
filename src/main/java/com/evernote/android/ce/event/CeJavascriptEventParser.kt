/*
 * Turns an editor event name plus a JSON body into a CeEvent and back, using a Moshi instance
 * extended with a form-dialog factory and a dedicated OpenTemplateWebViewEvent adapter.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElementFactory
import com.squareup.moshi.Moshi
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
class CeJavascriptEventParser(
    moshi: Moshi
) {
    private val moshi = moshi
        .newBuilder().let {
            it.add(FormDialogElementFactory())
            val adapter = OpenTemplateWebViewEventAdapter(moshi)
            it.add(typeOf<OpenTemplateWebViewEvent>().javaType, adapter)
            it
        }
        .build()

    /**
     * Inverts messageMapping into a map from message name to class.
     */
    private val eventTypes = CeEvent.subClasses
        .associate { it.messageId() to it }

    /**
     * An unknown name returns null without reading the body; a known name picks the class whose
     * adapter decodes the message.
     */
    fun parse(eventName: String, message: String): CeEvent? = eventTypes[eventName]
        ?.run { moshi.adapter(this).fromJson(message) as CeEvent? }

    fun toMessage(ceEvent: CeEvent): String = ceEvent
        .let { moshi.adapter<CeEvent>(it::class.java).toJson(it) }

    fun toMessage(payloads: Array<Payload>): String = payloads
        .let { moshi.adapter(Array<Payload>::class.java).toJson(it) }
}
