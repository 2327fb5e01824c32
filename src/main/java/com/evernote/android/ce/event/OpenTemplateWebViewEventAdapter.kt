/*
 * Reads an OpenTemplateWebViewEvent from any JSON object by copying three fields and
 * re-serializing the whole map into originalJson, then writes the event back as that stored text.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A deserializer for OpenTemplateWebViewEvent that keeps the original JSON, so that unknown fields survive a round trip.
 */
class OpenTemplateWebViewEventAdapter (private val moshi: Moshi) : JsonAdapter<OpenTemplateWebViewEvent>() {
    override fun fromJson(reader: JsonReader): OpenTemplateWebViewEvent? {

        // Any exception while reading or converting becomes a null result, and so does a JSON
        // value that is not an object.
        return kotlin.runCatching {
            when (val jsonAny = reader.readJsonValue()) {
                is Map<*, *> -> {
                    OpenTemplateWebViewEvent(
                        hash = jsonAny["hash"].toString(),
                        pagename = jsonAny["pagename"].toString(),
                        title = jsonAny["title"].toString()
                    ).apply {
                        originalJson = moshi.adapter(Map::class.java).toJson(jsonAny)
                    }
                }
                else -> null
            }
        }.getOrNull()
    }

    override fun toJson(writer: JsonWriter, value: OpenTemplateWebViewEvent?) {
        // Failures while writing are swallowed, leaving the writer in whatever state it reached.
        kotlin.runCatching {
            writer.value(value?.originalJson)
        }
    }
}
